/*
 * Exercises the Decimator controller's card jobs without a window. connect starts a CardStandIn
 * and initialises DecimatorMvcCreator. It then hands the controller the model's desired settings,
 * adds a Recorder, connects, and waits for the card's serial number in the status. Recorder
 * collects every trace and IQ block the controller delivers, while actual and modelTrace read the
 * model's own copies. Tests send settings through set or through the controller directly. They
 * then poll with the private await, which fails after 20 s with a named reason.
 */
package com.pellevex.decimator.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellevex.decimator.DecimatorMvcCreator;
import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.iqdata.IqData;
import com.pellevex.decimator.model.settings.AttenuationRange;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.DataFormat;
import com.pellevex.decimator.model.settings.DecimatorStatus;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.PointsPerBlock;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SwitchCount;
import com.pellevex.decimator.model.settings.SwitchPortNames;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.product.LicensedFeatures;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The card jobs through Decimator joined as DecimatorMvcCreator joins it (model as listener, no
 * window), against the card stand-in on a free local port.
 */
@Timeout(60)
class DecimatorCardTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own card on a new free
     * port and its own creator.
     */
    private final CardStandIn _card = new CardStandIn(0);
    private final DecimatorMvcCreator _creator = new DecimatorMvcCreator();
    /**
     * Written from the controller's thread through Recorder and read from the test thread, so a
     * copy-on-write list is used.
     */
    private final List<Trace> _traces = new CopyOnWriteArrayList<>();
    private final List<IqData> _iqData = new CopyOnWriteArrayList<>();
    private Decimator _decimator;
    private DecimatorModel _dm;

    private void connect() throws Exception {
        _card.start();
        _creator.init();
        _dm = _creator.getDecimatorModel();
        _decimator = _creator.getDecimatorController();
        // As DecimatorMvcCreator.init(commandLine, port) does before connecting.
        _decimator.setDesiredSettings(_dm.getDesiredSettings());
        _decimator.addDecimatorControllerListener(new Recorder());
        _decimator.connect(new CardId("127.0.0.1", _card.getPort()), _creator.getSessionId());
        // A status holding the serial number of CardStandIn shows that the connection is up and
        // the card's first replies have reached the model.
        await(() -> status().getSerialNumber() == CardStandIn.SERIAL_NUMBER, "status");
    }

    @AfterEach
    void tearDown() {
        // Destroys the creator before closing the card it is connected to.
        _creator.destroy();
        _card.close();
    }

    @Test
    void connectBringsTheCardsReadOnlyValuesToTheModel() throws Exception {
        // Grants Carrier Watch locally first, so the first wait below can see the card's report
        // switch it off.
        HashMap<String, Boolean> licensed = new HashMap<>();
        licensed.put(LicensedFeatures.CARRIER_WATCH_KEY, true);
        CurrentProduct.instance().setLicensedFeatures(new LicensedFeatures(licensed));

        connect();

        // Transactions of equal priority queued in the same millisecond run in any order, so each
        // value is awaited.
        double[] range = CardStandIn.ATTENUATION_RANGE;
        await(() -> !CurrentProduct.instance().supportsCarrierWatch(), "dashboard reported unlicensed");
        // Each wait reads the model's actual settings; the reported max span must equal
        // LIMITS_HZ[2].
        await(() -> ((MaxSpan) actual(SettingKey.MAX_SPAN)).getValueHz() == CardStandIn.LIMITS_HZ[2], "limits");
        await(() -> new AttenuationRange(range[0], range[1], range[2]).equals(actual(SettingKey.ATTENUATION_RANGE)),
                "attenuation range");
        await(() -> actual(SettingKey.REFERENCE_SELECT) == ReferenceSelect.AUTO, "config");
        // Port 2's name is SWITCH_PORT_NAMES[1], so getPortName counts ports from 1.
        await(() -> ((SwitchCount) actual(SettingKey.SWITCH_COUNT)).getValue() == 2
                && CardStandIn.SWITCH_PORT_NAMES[1].equals(((SwitchPortNames) actual(SettingKey.SWITCH_PORT_NAMES)).getPortName(2)),
                "switch ports");
    }

    @Test
    void singleSweepShowsTheCarrierAcrossTheSpan() throws Exception {
        connect();
        set(CaptureMode.SINGLE);
        // modelTrace reads the active trace on the event thread.
        await(() -> modelTrace() != null, "trace in the model");

        Trace trace = modelTrace();
        Settings desired = _dm.getDesiredSettings();
        double cf = ((CenterFrequency) desired.getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz();
        double span = ((Span) desired.getSetting(SettingKey.SPAN)).getValueHz();
        // The first point sits at cf − span/2 and the last at cf + span/2, within 1 Hz. For
        // example, cf 1000 MHz with a 1 MHz span gives 999.5 to 1000.5 MHz.
        assertEquals(cf - span / 2, trace.getTracePoint(0).getFrequency().getValueHz(), 1);
        assertEquals(cf + span / 2, trace.getTracePoint(trace.getNumPoints() - 1).getFrequency().getValueHz(), 1);
        // The strongest point lies within 10 kHz of the first carrier's frequency.
        assertEquals(CardStandIn.CARRIERS[0][0], peakHz(trace), 10e3);
    }

    @Test
    void newCentreFrequencyGivesATraceAtTheNewCentre() throws Exception {
        connect();
        set(CaptureMode.SINGLE);
        await(() -> !_traces.isEmpty(), "first trace");

        // The second carrier's frequency, so the new trace should peak there.
        double newCf = CardStandIn.CARRIERS[1][0];
        set(new CenterFrequency(newCf / 1e6, FrequencyUnit.MHZ));
        // Traces at the old centre may still arrive, so only the latest one is checked.
        await(() -> _traces.get(_traces.size() - 1).getCenterFrequencyCopy().getValueHz() == newCf, "trace at the new centre");

        Trace trace = _traces.get(_traces.size() - 1);
        // The start frequency is the centre minus half the trace's own span.
        assertEquals(newCf - trace.getSpanCopy().getValueHz() / 2, trace.getStartFrequencyCopy().getValueHz(), 1);
        assertEquals(newCf, peakHz(trace), 10e3);
    }

    @Test
    void eachOverviewRequestGivesAnOverviewOnceTheQueueIsIdle() throws Exception {
        connect();
        set(CaptureMode.SINGLE);
        await(() -> !_traces.isEmpty(), "first trace");

        // A single full-span overview leaves nothing queued after it; the next request still runs.
        _dm.getDesiredSettings().setSetting(OverviewMode.ON_FULL_SPAN, false);
        // Each round counts the traces that start within 1 Hz of LIMITS_HZ[3] and expects exactly
        // one more than after the previous request.
        for (int overviews = 1; overviews <= 2; overviews++) {
            _decimator.setOverviewMode(OverviewMode.ON_FULL_SPAN, _dm.getCurrentOverviewState(), _creator.getSessionId());
            // Copies the loop counter into an effectively final local for the lambda.
            int expected = overviews;
            await(() -> _traces.stream()
                    .filter(t -> Math.abs(t.getStartFrequencyCopy().getValueHz() - CardStandIn.LIMITS_HZ[3]) < 1)
                    .count() == expected, "overview " + overviews);
        }
    }

    @Test
    void continuousCaptureDeliversTracesUntilStopped() throws Exception {
        connect();
        set(CaptureMode.CONTINUOUS);
        // Three or more traces without further requests show that the capture repeats.
        await(() -> _traces.size() >= 3, "three traces");

        set(CaptureMode.STOPPED);
        // Stopped means no new trace during a 500 ms window, since a trace already in flight may
        // land after STOPPED is sent.
        await(() -> {
            int before = _traces.size();
            sleep(500);
            return _traces.size() == before;
        }, "traces to stop");
        int stopped = _traces.size();
        // A further second with no new trace confirms that the stop holds.
        sleep(1000);
        assertEquals(stopped, _traces.size());
    }

    @Test
    void iqCaptureGivesBlocksWithTheCardsSampleRate() throws Exception {
        connect();
        // As IqDataApp does: the desired settings hold the list before the controller gets it.
        List<Setting> iqSettings = Arrays.asList(DataFormat.IQ_DATA, new PointsPerBlock(256), CaptureMode.SINGLE);
        _dm.getDesiredSettings().setSettings(iqSettings, false);
        _decimator.setSettings(iqSettings, _dm.getDesiredSettings(), _creator.getSessionId());
        await(() -> !_iqData.isEmpty(), "IQ data");

        IqData iq = _iqData.get(0);
        ConfigTimeResponse config = iq.getConfigTimeResponse();
        // The block holds the 256 points asked for by PointsPerBlock.
        assertEquals(256, iq.getNumPoints());
        assertEquals(CardStandIn.SAMPLING_FREQUENCY_HZ, config.getSamplingFrequency().getValueHz(), 1);
        // Sample rate = sampling frequency / decimation rate; for example, 250 MHz / 128 = 1953125
        // Hz. Complex samples cover a band as wide as the sample rate, hence the check against the
        // span.
        double sampleRate = CardStandIn.SAMPLING_FREQUENCY_HZ / config.getDecimationRate();
        assertTrue(sampleRate >= config.getSpan().getValueHz());
        // The carrier above the centre shows as a positive frequency, so I and Q are not swapped.
        double offset = CardStandIn.CARRIERS[0][0] - config.getCenterFrequency().getValueHz();
        // offset / sampleRate is the carrier's frequency in cycles per sample. The correlation at
        // that frequency must exceed the one at its mirror, −offset, by more than ten times.
        assertTrue(tone(iq, offset / sampleRate) > 10 * tone(iq, -offset / sampleRate));
    }

    /** Magnitude of the IQ samples' correlation with a tone at the given cycles per sample. */
    private static double tone(IqData iq, double cyclesPerSample) {
        // Sums (i + jq)·e^(−j2πfn) over all points, a single DFT bin at f cycles per sample where
        // f need not fall on a whole bin.
        double re = 0, im = 0;
        for (int n = 0; n < iq.getNumPoints(); n++) {
            double angle = -2 * Math.PI * cyclesPerSample * n;
            double i = iq.getIqDataPoint(n).getI(), q = iq.getIqDataPoint(n).getQ();
            re += i * Math.cos(angle) - q * Math.sin(angle);
            im += i * Math.sin(angle) + q * Math.cos(angle);
        }
        // A tone at f adds up in phase, so its magnitude grows with the point count, while a tone
        // elsewhere largely cancels.
        return Math.hypot(re, im);
    }

    /**
     * Starts at point 0 and replaces the peak only on a strictly higher power, so a tie keeps the
     * earlier point.
     */
    private static double peakHz(Trace trace) {
        TracePoint peak = trace.getTracePoint(0);
        for (TracePoint point : trace.getTracePointListCopy()) {
            if (point.getPower().getValue() > peak.getPower().getValue()) {
                peak = point;
            }
        }
        return peak.getFrequency().getValueHz();
    }

    /** Sends one setting as the menus do: to the controller with the model's desired settings. */
    private void set(Setting setting) {
        // Unlike the IQ test, this leaves the model's desired settings unchanged; only the
        // controller receives the setting.
        _decimator.setSetting(setting, _dm.getDesiredSettings(), _creator.getSessionId());
    }

    private Setting actual(SettingKey key) {
        return _dm.getActualSettings().getSetting(key);
    }

    private DecimatorStatus status() {
        return (DecimatorStatus) actual(SettingKey.STATUS);
    }

    /**
     * Blocks until the event thread has read the trace. A failure of invokeAndWait becomes
     * unchecked, so BooleanSupplier lambdas can call this.
     */
    private Trace modelTrace() {
        AtomicReference<Trace> trace = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> trace.set(_dm.getTraceModel().getActiveTraceModel().getTrace()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return trace.get();
    }

    /**
     * Polls every 50 ms and fails with "timed out waiting for" plus what, after 20 s, inside the
     * 60 s class timeout.
     */
    private static void await(BooleanSupplier condition, String what) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out waiting for " + what);
            sleep(50);
        }
    }

    /**
     * Turns InterruptedException into an unchecked exception so lambdas and BooleanSupplier
     * conditions can sleep.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records what the controller delivers, as IqDataApp listens beside the model. */
    private class Recorder implements DecimatorControllerListener {
        /**
         * Only traces and IQ blocks are kept; every other callback does nothing.
         */
        @Override public void traceRxd(Trace trace) { _traces.add(trace); }
        @Override public void iqDataRxd(IqData iqData) { _iqData.add(iqData); }
        @Override public void connectionLost(String reason) {}
        @Override public void connected() {}
        @Override public void settingsRxd(List<Setting> settings) {}
        @Override public void rxError(String rxErrorMsg) {}
        @Override public void traceAcquisitionTimedOut() {}
        @Override public void traceBeingAcquired(long currentTimeMs) {}
        @Override public void locked(String ip) {}
        @Override public void unlocked() {}
        @Override public void licensedFeaturesRxd() {}
    }
}
