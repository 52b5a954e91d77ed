/*
 * Drives the Carrier Watch frame on the Swing event thread in three scenarios. The first covers
 * licence gating of the menu button and of the project-open path. The second covers which
 * measurements each mode tiles, and how a player report of a new alarm reorders them. The third
 * covers the zoom dialog's day loading, trace playback and zoom buttons. Each test builds its own
 * `_creator` and band-power measurements whose pass or fail is set by the lower threshold against
 * a flat -40 dBm trace. tearDown resets the licence, disposes every window and destroys the
 * creator. awaitOnEdt polls for asynchronous work, and onEdt reads Swing state on the event
 * thread.
 */
package com.pellevex.decimator.view.carriermonitor.carrierwatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.awaitOnEdt;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.button;
import static com.pellevex.decimator.view.menu.MenuUserClicks.find;
import static com.pellevex.decimator.view.menu.MenuUserClicks.showing;

import com.pellevex.decimator.DecimatorMvcCreator;
import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.controller.carriermonitor.CarrierMonitorPlayer;
import com.pellevex.decimator.controller.carriermonitor.TraceLogger;
import com.pellevex.decimator.controller.carriermonitor.TraceReader;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchMode;
import com.pellevex.decimator.model.carriermonitor.measurement.EmailNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.SnmpNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameterType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisResult;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.bandpower.BandPowerAnalysis;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.CrossPolSwitchPort;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SwitchCount;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.product.LicensedFeatures;
import com.pellevex.decimator.view.carriermonitor.AnalysisHistoricalPlotPanel;
import com.pellevex.decimator.view.menu.carriermonitor.CarrierMonitorMenuListBuilder;
import com.pellevex.decimator.view.menu.carriermonitor.CarrierWatchViewer;
import com.pellevex.decimator.view.menu.saveopen.SaveProjectSwingWorker;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Carrier Watch (the licensed feature "dashboard") through CarrierWatchViewer, as ScreenPanel and
 * CarrierMonitoring join it. Only these tests' own calls license it; the licence is reset after.
 */
@Timeout(90)
class CarrierWatchTest {

    /**
     * Milliseconds in one hour (60 × 60 × 1000), used to backdate analysis times.
     */
    private static final long HOUR_MS = 3600000L;

    /**
     * A fresh directory per test, holding the saved project or the trace and result logs.
     */
    @TempDir
    Path _dir;

    /**
     * Set by a test or by startModel so that tearDown can destroy whichever creator was left.
     */
    private DecimatorMvcCreator _creator;

    /**
     * The licence is reset first so the next test starts unlicensed. Windows are disposed on the
     * event thread and waited for, so no frame or dialog is left for a later showing() lookup to
     * find.
     */
    @AfterEach
    void tearDown() throws Exception {
        CurrentProduct.instance().setLicensedFeatures(new LicensedFeatures());
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        if (_creator != null) {
            _creator.destroy();
        }
    }

    @Test
    void unlicensedTheButtonIsLockedAndAnOpenedProjectShowsNoCarrierWatch() throws Exception {
        try (CardStandIn standIn = new CardStandIn(0)) {
            standIn.start();
            // A project for the card's two switches that lists a carrier-watch measurement.
            DecimatorMvcCreator saver = new DecimatorMvcCreator();
            // This creator only builds and saves the project and is destroyed before the real
            // start, so its model does not leak into the opened one.
            saver.init();
            DecimatorModel saved = saver.getDecimatorModel();
            saved.getCarrierMonitorModel().clear();
            saved.getDesiredSettings().setSetting(new SwitchCount(2), false);
            saved.getDesiredSettings().setSetting(new SwitchPort(1), false);
            saved.getDesiredSettings().setSetting(new CrossPolSwitchPort(2), false);
            Measurement measurement = measurement("A", saved);
            saved.getCarrierMonitorModel().getMeasurementModel().addMeasurement(measurement);
            // The measurement goes into both the measurement model and the watch's user-defined
            // list. The list is what makes the project one that lists a carrier-watch measurement.
            saved.getCarrierMonitorModel().getCarrierWatchModel().getCarrierWatchUserDefinedListModel().addMeasurement(measurement);
            File file = _dir.resolve("watch.xml").toFile();
            // writeDocument must return null here for the save to count as done.
            assertEquals(null, SaveProjectSwingWorker.writeDocument(null, SaveProjectSwingWorker.makeDoc(saved), file));
            saver.destroy();

            // The program's start with the project: connects, builds the menus, opens the project.
            _creator = new DecimatorMvcCreator();
            // The URL's profile parameter names the saved file. The extra argument is the port of
            // the started card at 127.0.0.1.
            _creator.init("http://127.0.0.1/index.html?IpAddress=127.0.0.1&profile=" + file.getAbsolutePath(), standIn.getPort());
            DecimatorPanel panel = _creator.getView();
            // Polls until a label shows the file name and the carrier monitor menu exists, so the
            // project is open and the menus built before the button is read.
            awaitOnEdt(() -> find(panel, JLabel.class, l -> file.getName().equals(l.getText())) != null
                    && panel.getMenuModel().containsKey(CarrierMonitorMenuListBuilder.CARRIER_MONITOR_BUTTON));
            AbstractButton button = panel.getMenuModel().getMenuItemButton(CarrierMonitorMenuListBuilder.SHOW_CARRIER_WATCH);
            // Unlicensed, the button is disabled and no frame appeared, even though the opened
            // project lists a watched measurement.
            assertFalse(onEdt(() -> button.isEnabled()));
            assertEquals(null, onEdt(() -> showing(CarrierWatchFrame.class)));

            // Licensed by this test's own call, the button unlocks and the same path shows it.
            license();
            // Both calls run in one event-thread task. licensedFeaturesRxd comes first so the
            // panel has taken in the new licence before showCarrierWatchIfNeeded decides whether
            // to show.
            SwingUtilities.invokeAndWait(() -> {
                panel.licensedFeaturesRxd();
                panel.getScreenPanel().showCarrierWatchIfNeeded();
            });
            assertTrue(onEdt(() -> button.isEnabled()));
            assertTrue(onEdt(() -> showing(CarrierWatchFrame.class) != null));
            // Destroyed inside the try so it shuts down before the card is closed.
            _creator.destroy();
        }
    }

    @Test
    void licensedTheFrameShowsEachModesMeasurementsAndFollowsThePlayer() throws Exception {
        DecimatorModel model = startModel();
        CarrierMonitorModel cmModel = model.getCarrierMonitorModel();
        long now = System.currentTimeMillis();
        // Every analysis time is an offset from this single `now`, so the ordering of alarms does
        // not depend on how long the setup takes.
        Measurement passing = played("Passing", model, false, now);
        played("Older Alarm", model, true, now - 2 * HOUR_MS);
        played("Newer Alarm", model, true, now - HOUR_MS);
        // In alarm 3 and 30 hours ago, passing since; the look-back is 12 hours.
        execute(played("Recovered", model, true, now - 3 * HOUR_MS), false, now - 2 * HOUR_MS);
        // Long Ago's alarm, 30 hours back, lies outside the 12-hour look-back, but Recovered's, 3
        // hours back, lies inside it. So only Recovered appears in historical mode below.
        execute(played("Long Ago", model, true, now - 30 * HOUR_MS), false, now);
        // Names are added straight to the list. "Deleted" has no measurement in the model, which
        // the grid must show as an empty cell.
        cmModel.getCarrierWatchModel().getCarrierWatchUserDefinedListModel().getMeasurementNames()
                .addAll(Arrays.asList("Newer Alarm", "Deleted", "Passing"));

        // The viewer listens to this player, so the player's reports reach the frame later in the
        // test.
        CarrierMonitorPlayer player = new CarrierMonitorPlayer(_creator.getDecimatorController(), _creator.getSessionId(), model);
        CarrierWatchViewer viewer = new CarrierWatchViewer(model, player);
        // The licence is set before the show call, because showCarrierWatchIfNeeded is the
        // licence-gated path.
        license();
        SwingUtilities.invokeAndWait(() -> viewer.showCarrierWatchIfNeeded());
        CarrierWatchFrame frame = onEdt(() -> showing(CarrierWatchFrame.class));
        // Opened through showCarrierWatchIfNeeded, the frame shows its edit panel.
        assertTrue(onEdt(() -> frame._editPanel.isVisible()));
        // The default mode tiles the user-defined list in its own order. "Deleted" gives a null,
        // meaning a tile with no label.
        assertEquals(Arrays.asList("Newer Alarm", null, "Passing"), onEdt(() -> tileNames(frame)));

        SwingUtilities.invokeAndWait(() -> {
            // The column count is changed before the mode so both are in effect when the grid is
            // rebuilt.
            frame._numColumnsSpinner.setValue(3);
            frame._modeComboBox.setSelectedItem(CarrierWatchMode.ACTIVE_ALARM);
        });
        // Active alarm keeps only measurements failing now, newest first: Newer (1 hour ago)
        // before Older (2 hours). Recovered and Long Ago pass now and are left out.
        assertEquals(Arrays.asList("Newer Alarm", "Older Alarm"), onEdt(() -> tileNames(frame)));
        assertEquals(3, onEdt(() -> ((GridLayout) grid(frame).getLayout()).getColumns()));
        // Historical alarm adds alarms within the look-back that have since cleared: Recovered (3
        // hours ago) joins after Older. Long Ago (30 hours) does not.
        SwingUtilities.invokeAndWait(() -> frame._modeComboBox.setSelectedItem(CarrierWatchMode.HISTORICAL_ALARM));
        assertEquals(Arrays.asList("Newer Alarm", "Older Alarm", "Recovered"), onEdt(() -> tileNames(frame)));
        // The combo box writes the chosen mode back into the watch model.
        assertEquals(CarrierWatchMode.HISTORICAL_ALARM, cmModel.getCarrierWatchModel().getCarrierWatchMode());

        // A measurement the player reports goes into alarm: it joins the grid first, red.
        execute(passing, true, now + 1000);
        // The empty invokeAndWait waits until event-thread work queued by this notification has
        // run, so the grid is read after it is rebuilt.
        player.fireMeasurementAnalyzed(passing);
        SwingUtilities.invokeAndWait(() -> { });
        // Passing's alarm at now + 1000 ms is the newest, so it takes the first tile ahead of the
        // older alarms.
        assertEquals(Arrays.asList("Passing", "Newer Alarm", "Older Alarm", "Recovered"), onEdt(() -> tileNames(frame)));
        // The first tile's first label takes the FAIL status colour.
        assertEquals(AnalysisStatus.FAIL.getColor(), onEdt(() -> find(grid(frame).getComponent(0), JLabel.class, l -> true).getBackground()));

        // Opened from Carrier Monitoring, the frame is read-only.
        SwingUtilities.invokeAndWait(() -> viewer.showFromCarrierMonitoring());
        // The same frame, shown through showFromCarrierMonitoring, hides its edit panel.
        assertFalse(onEdt(() -> frame._editPanel.isVisible()));
    }

    @Test
    void aZoomedTileLoadsAnotherDayAndPlaysTheLoggedTracesAtThePlaybackDelay() throws Exception {
        DecimatorModel model = startModel();
        CarrierMonitorModel cmModel = model.getCarrierMonitorModel();
        // The log directory is the temp dir, so the traces and results below land where the zoom
        // dialog reads them.
        cmModel.setLogDirectory(_dir.toString());
        Measurement measurement = played("A", model, false, System.currentTimeMillis());
        cmModel.getCarrierWatchModel().getCarrierWatchUserDefinedListModel().addMeasurement(measurement);
        // The playback delay is in milliseconds, as the elapsed-time check further down shows.
        cmModel.getCarrierWatchModel().setPlaybackDelay(200);
        // Yesterday's result and three traces logged today, at -50, -40 and -30 dBm.
        Date yesterday = new Date(System.currentTimeMillis() - 24 * HOUR_MS);
        // The result is written with a date of yesterday into the directory two levels above
        // yesterday's trace log file. That is where the Previous Day button must find it.
        measurement.getAnalyses().get(0).logResult(model,
                TraceLogger.getTraceLogFile(_dir.toString(), "A", yesterday).getParentFile().getParentFile(), yesterday);
        // The 20 ms sleep gives each trace its own timestamp, so the three sort apart as distinct
        // dates.
        for (int i = 0; i < 3; i++) {
            TraceLogger.logTrace(_dir.toString(), "A", trace(-50 + 10 * i));
            Thread.sleep(20);
        }
        // Logging may finish later, so the test polls until three dates exist and the last trace
        // can be read back.
        awaitOnEdt(() -> TraceLogger.getSortedTraceDates(_dir.toString(), "A", new Date()).size() == 3);
        List<Date> traceDates = TraceLogger.getSortedTraceDates(_dir.toString(), "A", new Date());
        awaitOnEdt(() -> TraceReader.readTrace(_dir.toString(), "A", traceDates.get(2)) != null);

        license();
        CarrierWatchViewer viewer = new CarrierWatchViewer(model,
                new CarrierMonitorPlayer(_creator.getDecimatorController(), _creator.getSessionId(), model));
        SwingUtilities.invokeAndWait(() -> {
            viewer.showCarrierWatchIfNeeded();
            // The frame is shown and its first tile's Zoom button clicked in one event-thread
            // task.
            button(grid(showing(CarrierWatchFrame.class)).getComponent(0), "Zoom").doClick();
        });
        CarrierWatchGridLayoutPanel.ZoomDialog zoom = onEdt(() -> showing(CarrierWatchGridLayoutPanel.ZoomDialog.class));

        SwingUtilities.invokeAndWait(() -> button(zoom, "Previous Day").doClick());
        // Previous Day loads yesterday's logged result into the analysis result's historical date
        // map.
        assertTrue(measurement.getAnalyses().get(0).getAnalysisResult().getHistoricalDateMap().containsKey(yesterday));

        // Each logged trace in turn, one playback delay apart, its date selected on the plot.
        List<Double> shown = new ArrayList<Double>();
        // The loop samples the shown trace every 10 ms while the playback timer runs. It records a
        // power only when it differs from the last one recorded, so each flat trace counts once.
        long start = System.currentTimeMillis();
        SwingUtilities.invokeAndWait(() -> button(zoom, "Play").doClick());
        while (onEdt(() -> zoom._playbackTimer.isRunning())) {
            Trace trace = onEdt(() -> zoom._tracePlaybackPanel._trace);
            if ((trace != null) && (shown.isEmpty() || (shown.get(shown.size() - 1) != trace.getMaxPower().getValue()))) {
                shown.add(trace.getMaxPower().getValue());
            }
            Thread.sleep(10);
        }
        long elapsed = System.currentTimeMillis() - start;
        assertEquals(Arrays.asList(-50.0, -40.0, -30.0), shown);
        // Three traces played one delay apart leave two gaps, so at least 2 × 200 = 400 ms must
        // pass.
        assertTrue(elapsed >= 2 * 200, "elapsed " + elapsed);
        AnalysisHistoricalPlotPanel plot = onEdt(() -> zoom._resultsPanel.getResultPanelList().get(0)
                .getAnalysisHistoricalPlotPanel());
        // When playback ends, the plot's selected date is the last trace played, the newest of the
        // three.
        assertEquals(traceDates.get(2), onEdt(() -> plot.getSelectedDate()));

        // Zoom In doubles the plot and scrolls the selected date, the latest, into view.
        int width = onEdt(() -> plot.getWidth());
        // Zoom In must double the plot's width.
        SwingUtilities.invokeAndWait(() -> button(zoom, "Zoom In").doClick());
        assertEquals(2 * width, (int) onEdt(() -> plot.getWidth()));
        AnalysisResult result = measurement.getAnalyses().get(0).getAnalysisResult();
        // The expected pixel of the selected date on the doubled plot, capped at the plot's right
        // edge. The visible rectangle must contain it.
        double x = Math.min(2 * width, AnalysisHistoricalPlotPanel.getX(traceDates.get(2), result.getFirstDate(), result.getLastDate(), 2 * width));
        Rectangle visible = onEdt(() -> plot.getVisibleRect());
        assertTrue(visible.x <= x && x <= visible.x + visible.width, x + " in " + visible);

        // Zoom Extents puts the whole plot back in view.
        SwingUtilities.invokeAndWait(() -> button(zoom, "Zoom Extents").doClick());
        // Zoom Extents returns the view to x = 0 and the original width, so the whole plot is in
        // view again.
        Rectangle whole = onEdt(() -> plot.getVisibleRect());
        assertEquals(0, whole.x);
        assertEquals(width, whole.width);
    }

    /** Model and controller as DecimatorMvcCreator makes them, without a card. */
    private DecimatorModel startModel() {
        // init without a URL, then clear the carrier monitor model, so only the measurements a
        // test adds are present.
        _creator = new DecimatorMvcCreator();
        _creator.init();
        _creator.getDecimatorModel().getCarrierMonitorModel().clear();
        return _creator.getDecimatorModel();
    }

    /**
     * Replaces the product's licensed features with a set holding only the Carrier Watch key.
     * tearDown undoes this.
     */
    private static void license() {
        HashMap<String, Boolean> features = new HashMap<String, Boolean>();
        features.put(LicensedFeatures.CARRIER_WATCH_KEY, true);
        CurrentProduct.instance().setLicensedFeatures(new LicensedFeatures(features));
    }

    private static Measurement measurement(String name, DecimatorModel model) {
        // Every measurement uses the model's desired settings, a single band-power analysis with a
        // -100 dBm lower threshold, and no e-mail or SNMP notification.
        return new Measurement(name, model.getDesiredSettings(), false, null,
                new ArrayList<Analysis>(Arrays.asList(new BandPowerAnalysis(parameters(-100.0)))),
                EmailNotificationType.NONE, SnmpNotificationType.NONE);
    }

    /**
     * The lower threshold is set per call. The upper threshold is fixed at 0.0 dBm.
     */
    private static ArrayList<AnalysisParameter> parameters(double lowerThreshold) {
        return new ArrayList<AnalysisParameter>(Arrays.asList(
                new AnalysisParameter(BandPowerAnalysis.NAME, BandPowerAnalysis.LOWER_THRESHOLD, false, lowerThreshold,
                        null, AnalysisParameterType.DOUBLE, "dBm"),
                new AnalysisParameter(BandPowerAnalysis.NAME, BandPowerAnalysis.UPPER_THRESHOLD, true, 0.0, null,
                        AnalysisParameterType.DOUBLE, "dBm")));
    }

    /** A measurement of the model, analysed once at the given time. */
    private static Measurement played(String name, DecimatorModel model, boolean fail, long time) {
        // The measurement is added to the model before it is analysed, so it is present for the
        // watch to find.
        Measurement measurement = measurement(name, model);
        model.getCarrierMonitorModel().getMeasurementModel().addMeasurement(measurement);
        execute(measurement, fail, time);
        return measurement;
    }

    /** Band power fails when its lower threshold is above the trace's band power. */
    private static void execute(Measurement measurement, boolean fail, long time) {
        // Against the flat -40 dBm trace, fail sets the lower threshold to 100 dBm, above -40, so
        // the analysis fails. Otherwise it uses -100 dBm, below -40, so it passes. The date
        // becomes the analysis time.
        measurement.getAnalyses().get(0).setAnalysisParameters(parameters(fail ? 100.0 : -100.0));
        measurement.executeAnalyses(trace(-40), null, null, new Date(time));
    }

    private static Trace trace(float power) {
        // Five equal points, so the trace's maximum power equals the given power. The centre is
        // 1000 MHz, the span 1 MHz and the RBW 10 kHz.
        return new Trace(new float[] {power, power, power, power, power}, 5, 0,
                new CenterFrequency(1000, FrequencyUnit.MHZ), new Span(1, FrequencyUnit.MHZ),
                new Rbw(10, FrequencyUnit.KHZ), null);
    }

    private static CarrierWatchGridLayoutPanel grid(CarrierWatchFrame frame) {
        return frame.getCarrierWatchPanel().getCarrierWatchGridLayoutPanel();
    }

    /** Each tile's measurement name (its first label), null for an empty cell. */
    private static List<String> tileNames(CarrierWatchFrame frame) {
        // A tile with no JLabel, as for a name with no measurement, is recorded as null so it
        // keeps its place in the list.
        List<String> names = new ArrayList<String>();
        for (Component tile : grid(frame).getComponents()) {
            JLabel label = find(tile, JLabel.class, l -> true);
            names.add(label == null ? null : label.getText());
        }
        return names;
    }
}
