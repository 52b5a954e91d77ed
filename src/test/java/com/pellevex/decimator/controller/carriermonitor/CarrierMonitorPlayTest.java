package com.pellevex.decimator.controller.carriermonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellevex.decimator.DecimatorMvcCreator;
import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.EmailNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.SnmpNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameterType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.bandpower.BandPowerAnalysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.presenceofacarrier.PresenceOfACarrierAnalysis;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceSearcher;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.carriermonitor.MeasurementTooltipLayerPanel;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A measurement with both analyses played against the card stand-in through CarrierMonitorModel
 * and CarrierMonitorPlayer, joined as DecimatorMvcCreator and CarrierMonitoring join them.
 */
@Timeout(120)
class CarrierMonitorPlayTest {

    /**
     * JUnit creates a fresh empty folder for each test, and it becomes the log directory, so the
     * results and traces read back can only come from this run.
     */
    @TempDir
    Path _logDir;

    @Test
    void testPlayedMeasurementGivesValuesAndStatusesAndLogsThem() throws Exception {
        try (CardStandIn standIn = new CardStandIn(0)) {
            standIn.start();
            DecimatorMvcCreator creator = new DecimatorMvcCreator();
            creator.init();
            DecimatorModel model = creator.getDecimatorModel();
            Decimator decimator = creator.getDecimatorController();
            CarrierMonitorModel cmModel = model.getCarrierMonitorModel();
            // Clearing puts the shared analysis defaults back to the built-in ones, so a default
            // changed elsewhere cannot alter the thresholds used here.
            cmModel.clear();
            cmModel.setLogDirectory(_logDir.toString());
            // The player shares the controller, session id and model that the creator built, and
            // it is created before the connection is made.
            CarrierMonitorPlayer player = new CarrierMonitorPlayer(decimator, creator.getSessionId(), model);
            decimator.connect(new CardId("127.0.0.1", standIn.getPort()), creator.getSessionId());
            // Polls up to 100 times at 100 ms, about 10 seconds, for the connection; if it never
            // comes, the assertTrue below fails the test.
            for (int i = 0; (i < 100) && !decimator.isConnected(); i++) {
                Thread.sleep(100);
            }
            assertTrue(decimator.isConnected());

            // The measurement: the stand-in's carrier at 1000.25 MHz (-35 dBm over 10 kHz), cut to 50 kHz.
            Settings settings = new Settings(model.getDesiredSettings());
            settings.setSetting(new CenterFrequency(1000.25, FrequencyUnit.MHZ), false);
            // Band power overridden as the analyses card builds it, presence of a carrier on its defaults.
            BandPowerAnalysis bandPower = (BandPowerAnalysis) CarrierMonitorModel.create(BandPowerAnalysis.NAME,
                    bandPowerParameters(-100.0));
            Analysis presence = new PresenceOfACarrierAnalysis();
            Measurement measurement = new Measurement("Carrier", settings, true, new Frequency(50, FrequencyUnit.KHZ),
                    new ArrayList<Analysis>(Arrays.asList(bandPower, presence)), EmailNotificationType.NONE,
                    SnmpNotificationType.NONE);
            // The measurement reaches the player only through the measurement model, because play
            // is called with null below.
            cmModel.getMeasurementModel().addMeasurement(measurement);

            // The first result passes; then the lower band power threshold goes above the carrier.
            BlockingQueue<Date> analyzed = new LinkedBlockingQueue<Date>();
            List<Double> values = new ArrayList<Double>();
            List<AnalysisStatus> statuses = new ArrayList<AnalysisStatus>();
            player.addCarrierMonitorPlayerListener(new CarrierMonitorPlayerListener() {
                public void playStarted() {}
                public void stopped() {}
                public void measurementStarted(Measurement m) {}
                public void measurementFinished(Measurement m) {}
                // Each of the first two passes appends one band power value and two statuses, band
                // power first and then presence, so a statuses size of 4 marks the end of the
                // second pass and later calls are ignored. After each pass the lower threshold is
                // set 10 dB above the first measured value: for a first value of -35 dBm, the
                // second pass is checked against -25 dBm.
                public void measurementAnalyzed(Measurement m) {
                    if (statuses.size() < 4) {
                        values.add((Double) bandPower.getAnalysisResult().getLastValue());
                        statuses.add(bandPower.getAnalysisStatus());
                        statuses.add(presence.getAnalysisStatus());
                        bandPower.setAnalysisParameters(bandPowerParameters(values.get(0) + 10));
                        // Queues the date of this pass's result for the test thread: the first
                        // entry becomes first and the second becomes second, and later reads use
                        // both as keys.
                        analyzed.add(bandPower.getAnalysisResult().getLastDate());
                        if (statuses.size() == 4) {
                            // Stopping from inside the listener ends play after the second pass
                            // rather than letting more passes run.
                            player.stop();
                        }
                    }
                }
            });
            player.play(null);
            // Each poll waits up to 60 seconds for a pass; if no second pass is analyzed in time,
            // second stays null and assertNotNull fails.
            Date first = analyzed.poll(60, TimeUnit.SECONDS);
            Date second = analyzed.poll(60, TimeUnit.SECONDS);
            // Called even though the listener already stopped the player, so every check below
            // runs only after stopAndWait returns.
            player.stopAndWait();
            assertNotNull(second);
            // Both analyses pass on the first pass; on the second, only band power fails, because
            // its lower threshold now sits 10 dB above the value it measured.
            assertEquals(Arrays.asList(AnalysisStatus.PASS, AnalysisStatus.PASS, AnalysisStatus.FAIL, AnalysisStatus.PASS), statuses);

            // The values come from the stand-in's trace of the last pass, cut to the carrier bandwidth.
            SwingUtilities.invokeAndWait(() -> { });
            // Carrier bandwidth around the 1000.25 MHz center: 1000.25 - 0.025 = 1000.225 MHz and
            // 1000.25 + 0.025 = 1000.275 MHz, which is 50 kHz in all.
            Frequency low = new Frequency(1000.225, FrequencyUnit.MHZ);
            Frequency high = new Frequency(1000.275, FrequencyUnit.MHZ);
            Rbw rbw = (Rbw) settings.getSetting(SettingKey.RBW);
            // Cutting the measurement's trace to the same band with the same RBW gives the trace
            // the last pass analyzed, so its band power must match values.get(1), the second
            // pass's value, within 1e-9.
            Trace cut = new Trace(measurement.getTrace(), low, high, rbw);
            assertEquals(cut.computeBandPower(low, high, rbw).getValue(), values.get(1), 1e-9);
            // The presence value is checked as the height of the cut trace's peak above its lowest
            // point.
            double peakAboveFloor = TraceSearcher.peakSearch(cut).getPower().getValue()
                    - TraceSearcher.getMinimumPower(cut).getValue();
            assertEquals(peakAboveFloor, (Double) presence.getAnalysisResult().getLastValue(), 1e-9);

            // Results and traces are logged under the log directory and read back.
            File dayFolder = TraceLogger.getTraceLogFile(_logDir.toString(), "Carrier", second).getParentFile().getParentFile();
            // The thresholds of this new analysis do not matter: the statuses checked below come
            // from what the played analysis logged, PASS at the first date and FAIL at the second.
            BandPowerAnalysis readBack = new BandPowerAnalysis(bandPowerParameters(0));
            // Reads the logged results from the folder two levels above the trace file of the
            // second pass.
            readBack.readResult(model, dayFolder, second, new ArrayList<Component>());
            assertEquals(AnalysisStatus.PASS, readBack.getAnalysisStatus(first));
            assertEquals(AnalysisStatus.FAIL, readBack.getAnalysisStatus(second));
            // The summary read back at the second date must equal the live analysis's summary for
            // that date.
            assertEquals(bandPower.getSummaryValue(second), readBack.getSummaryValue(second));
            Trace logged = null;
            // Retries up to 50 times at 100 ms, about 5 seconds, until readTrace returns a trace;
            // if it never does, logged stays null and the getNumPoints call fails the test.
            for (int i = 0; (i < 50) && (logged == null); i++) {
                Thread.sleep(100);
                logged = TraceReader.readTrace(_logDir.toString(), "Carrier", second);
            }
            assertEquals(CardStandIn.SPECTRUM_POINTS, logged.getNumPoints());

            // The result views draw the measurement.
            SwingUtilities.invokeAndWait(() -> {
                // The card is built and painted on the Swing event thread. It goes into a frame so
                // that pack lays it out, is painted into an off-screen 600×300 image without the
                // frame ever being shown, and the frame is disposed afterwards.
                JPanel card = MeasurementTooltipLayerPanel.buildResultCard(measurement, 600, 300, null);
                JFrame frame = new JFrame();
                frame.add(card);
                frame.pack();
                card.paint(new BufferedImage(600, 300, BufferedImage.TYPE_INT_ARGB).getGraphics());
                frame.dispose();
            });
            creator.destroy();
        }
    }

    /**
     * The lower threshold gets third argument false and the given value, and the upper threshold
     * gets true and 0.0; BandPowerAnalysisTest builds the same pair and describes it as an
     * override plus an upper threshold on its default.
     */
    private static ArrayList<AnalysisParameter> bandPowerParameters(double lowerThreshold) {
        return new ArrayList<AnalysisParameter>(Arrays.asList(
                new AnalysisParameter(BandPowerAnalysis.NAME, BandPowerAnalysis.LOWER_THRESHOLD, false, lowerThreshold,
                        null, AnalysisParameterType.DOUBLE, "dBm"),
                new AnalysisParameter(BandPowerAnalysis.NAME, BandPowerAnalysis.UPPER_THRESHOLD, true, 0.0,
                        null, AnalysisParameterType.DOUBLE, "dBm")));
    }
}
