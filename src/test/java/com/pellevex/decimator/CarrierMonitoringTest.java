/*
 * Drives CarrierMonitoring end to end against a CardStandIn on a free local port. saveProject
 * first connects a throwaway DecimatorMvcCreator to the card and waits for a trace. On the event
 * thread it then gives the carrier monitor model two measurements, a 1 s delay, a log folder and
 * an optional SNMP trap destination, and writes project.xml into the temporary folder. Each test
 * starts CarrierMonitoring, either as a child JVM through run or through its constructor in this
 * JVM. It then reads what that run leaves behind: the band power CSV, a trap datagram, a Carrier
 * Watch window or the usage text in out.txt.
 */
package com.pellevex.decimator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.controller.carriermonitor.TraceLogger;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.EmailNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.SnmpNotificationType;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestination;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.product.LicensedFeatures;
import com.pellevex.decimator.util.AppType;
import com.pellevex.decimator.util.AppTypeManager;
import com.pellevex.decimator.view.carriermonitor.carrierwatch.CarrierWatchFrame;
import com.pellevex.decimator.view.menu.saveopen.SaveProjectSwingWorker;

import java.awt.Window;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * CarrierMonitoring as a user runs it, with a project saved as DecimatorApp saves it: a child JVM,
 * or the constructor main calls, against the card stand-in on a free local port.
 */
@Timeout(150)
class CarrierMonitoringTest {

    /**
     * JUnit makes a fresh folder for each test. It holds project.xml, the logs folder and out.txt,
     * and it is the child JVM's working directory.
     */
    @TempDir
    Path _dir;

    /**
     * Set only by the test that constructs CarrierMonitoring in this JVM. tearDown stops and
     * destroys it only when it is not null.
     */
    private CarrierMonitoring _inProcess;

    @AfterEach
    void tearDown() throws Exception {
        // Licensed features, the app type and the open windows are process-wide, so each is put
        // back here before the next test runs.
        CurrentProduct.instance().setLicensedFeatures(new LicensedFeatures());
        if (_inProcess != null) {
            // Waits for the player to stop before the MVC creator is destroyed.
            _inProcess.getCarrierMonitorPlayer().get().stopAndWait();
            _inProcess.getDecimatorMvcCreator().get().destroy();
        }
        AppTypeManager.instance().setAppType(AppType.SPECTRUM_ANALYZER);
        // Disposes every window still open, including any Carrier Watch frame, on the event
        // thread, and waits until that is done.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    void hideUiPlaysTheMeasurementsInALoopWithTheDelayLogsThemAndSendsTraps() throws Exception {
        // With port 0, both the CardStandIn and the trap socket pick a free port. The socket binds
        // to loopback, the address saveProject gives as the trap destination.
        try (CardStandIn standIn = new CardStandIn(0);
                DatagramSocket traps = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            standIn.start();
            // The project sends traps to this socket's port, so a received datagram shows that the
            // child process has run a measurement.
            File project = saveProject(standIn, traps.getLocalPort());
            Process process = run("-IpAddress", "127.0.0.1", "-Port", String.valueOf(standIn.getPort()),
                    "-ProjectFile", project.getPath(), "-hideUI");
            try {
                // Waits up to 60 s for the first trap. receive throws SocketTimeoutException if
                // none arrives, and that fails the test.
                traps.setSoTimeout(60000);
                // A trap longer than 1500 bytes would be cut short, but it would still count as
                // received.
                traps.receive(new DatagramPacket(new byte[1500], 1500));
                // Polls every 100 ms, up to 600 times (60 s), until B has two logged results.
                // Under the A, B, A, B order, A has two by then as well.
                for (int i = 0; (i < 600) && (results("B").size() < 2); i++) {
                    Thread.sleep(100);
                }
            } finally {
                // The child plays in a loop, so it is killed and reaped here whether or not the
                // waits above succeeded.
                process.destroyForcibly().waitFor();
            }
        }
        // A, B, A, B: each measurement at least the 1 s delay after the one before.
        List<Date> a = results("A");
        List<Date> b = results("B");
        // Interleaves the first two results of each measurement in play order. get throws if fewer
        // than two were logged, which fails the test.
        List<Date> played = Arrays.asList(a.get(0), b.get(0), a.get(1), b.get(1));
        // Checks each gap between consecutive results. For example, results at 0 ms and 1200 ms
        // pass, while a 900 ms gap fails.
        for (int i = 1; i < played.size(); i++) {
            assertTrue(played.get(i).getTime() - played.get(i - 1).getTime() >= 1000, played.toString());
        }
        // Each result's trace is logged under the same date.
        assertTrue(TraceLogger.getSortedTraceDates(logDirectory(), "A", a.get(0)).containsAll(a.subList(0, 2)));
    }

    /**
     * Runs CarrierMonitoring in this JVM, so its windows can be inspected and its licence changed
     * through the CurrentProduct singleton.
     */
    @Test
    void withoutHideUiCarrierWatchShowsOnlyWhenLicensed() throws Exception {
        try (CardStandIn standIn = new CardStandIn(0)) {
            standIn.start();
            // Trap port 0 gives a project with no SNMP destination.
            File project = saveProject(standIn, 0);
            // Option names are matched in any case.
            _inProcess = new CarrierMonitoring(new String[] {"-ipaddress", "127.0.0.1", "-PORT",
                    String.valueOf(standIn.getPort()), "-projectFile", project.getPath()});
            // Polls up to 60 s until the player has a current measurement, that is, until get() is
            // no longer null.
            for (int i = 0; (i < 600) && (_inProcess.getCurrentMeasurement().get() == null); i++) {
                Thread.sleep(100);
            }
            // A was added first in saveProject, and it is the first to play.
            assertEquals("A", _inProcess.getCurrentMeasurement().get().getName());
            // The card's licensed features (no dashboard) arrived before the play started.
            assertFalse(carrierWatchShowing());

            // Grants Carrier Watch, then tells CarrierMonitoring that licensed features arrived.
            HashMap<String, Boolean> features = new HashMap<String, Boolean>();
            features.put(LicensedFeatures.CARRIER_WATCH_KEY, true);
            CurrentProduct.instance().setLicensedFeatures(new LicensedFeatures(features));
            _inProcess.licensedFeaturesRxd();
            // The frame may appear later, so this polls for up to 5 s, and each check runs on the
            // event thread.
            for (int i = 0; (i < 50) && !carrierWatchShowing(); i++) {
                Thread.sleep(100);
            }
            assertTrue(carrierWatchShowing());
        }
    }

    @Test
    void badOptionsPrintTheUsage() throws Exception {
        // The three argument sets are a non-numeric port, an unknown option, and -hideUI with no
        // other options.
        for (String[] args : new String[][] {{"-IpAddress", "127.0.0.1", "-Port", "x", "-ProjectFile", "p.xml"},
                {"-IpAddress", "127.0.0.1", "-Port", "9", "-ProjectFile", "p.xml", "-Bogus"}, {"-hideUI"}}) {
            // redirectOutput truncates out.txt on every run, so each check reads only that run's
            // output.
            Process process = run(args);
            // The process must exit on its own within 60 s; otherwise waitFor returns false.
            assertTrue(process.waitFor(60, TimeUnit.SECONDS));
            assertTrue(new String(Files.readAllBytes(_dir.resolve("out.txt"))).contains("Expected Carrier Monitoring Command Line is"));
        }
    }

    /**
     * Saved as DecimatorApp saves it, from a model connected to the card: measurements A and B (the
     * stand-in's carriers at 1000.25 and 1210 MHz), 1 s delay, logs under _dir/logs, SNMP traps to
     * the given port (none when 0).
     */
    private File saveProject(CardStandIn standIn, int trapPort) throws Exception {
        DecimatorMvcCreator creator = new DecimatorMvcCreator();
        // The command line names only the IP address; the port comes from the second argument.
        creator.init("http://127.0.0.1/index.html?IpAddress=127.0.0.1", standIn.getPort());
        DecimatorModel model = creator.getDecimatorModel();
        Settings desired = model.getDesiredSettings();
        // Connected and started: the first trace is in.
        for (int i = 0; (i < 300) && (model.getTraceModel().getActiveTraceModel().getTrace() == null); i++) {
            Thread.sleep(100);
        }
        File file = _dir.resolve("project.xml").toFile();
        // Carries a thrown exception out of the event-thread lambda. writeDocument's own result is
        // stored here too, and the assert below expects null from either.
        AtomicReference<Exception> saved = new AtomicReference<Exception>();
        // The model changes and the save run on the event thread, and invokeAndWait blocks this
        // thread until they finish.
        SwingUtilities.invokeAndWait(() -> {
            CarrierMonitorModel cm = model.getCarrierMonitorModel();
            cm.setMeasurementDelay(1);
            cm.setLogDirectory(logDirectory());
            // With trapPort 0 the SNMP switch is left untouched and no destination is added.
            if (trapPort != 0) {
                cm.getSnmpModel().setMasterSwitchEnabled(true);
                cm.getSnmpModel().getTrapDestinations().add(new TrapDestination("127.0.0.1", trapPort, "public"));
            }
            // Each centre gets its own copy of the desired settings, with a 1 MHz span, so A and B
            // differ only in centre frequency.
            double[] centres = {1000.25, 1210};
            for (int i = 0; i < centres.length; i++) {
                Settings settings = new Settings(desired);
                settings.setSetting(new CenterFrequency(centres[i], FrequencyUnit.MHZ), false);
                settings.setSetting(new Span(1, FrequencyUnit.MHZ), false);
                // Index 0 becomes A and index 1 becomes B. Both ask for SNMP notification ALWAYS,
                // and the hideUI test waits for the resulting trap.
                cm.getMeasurementModel().addMeasurement(new Measurement(i == 0 ? "A" : "B", settings, true,
                        new Frequency(50, FrequencyUnit.KHZ), cm.getAvailableAnalyses(), EmailNotificationType.NONE,
                        SnmpNotificationType.ALWAYS));
            }
            try {
                saved.set(SaveProjectSwingWorker.writeDocument(null, SaveProjectSwingWorker.makeDoc(model), file));
            } catch (Exception e) {
                saved.set(e);
            }
        });
        // Destroyed before the assert, so this stack is not left running even when the save
        // failed.
        creator.destroy();
        assertEquals(null, saved.get());
        return file;
    }

    /**
     * saveProject, results and the trace date check all resolve logs the same way, so the checks
     * read where the child writes.
     */
    private String logDirectory() {
        return _dir.resolve("logs").toString();
    }

    /** The dates of a measurement's band power results today. */
    private List<Date> results(String measurement) throws Exception {
        // getTraceLogFile names today's trace file for the measurement, and bandpower.csv is read
        // from two folder levels above it.
        File file = new File(TraceLogger.getTraceLogFile(logDirectory(), measurement, new Date()).getParentFile().getParentFile(),
                "bandpower.csv");
        List<Date> dates = new ArrayList<Date>();
        // A missing file gives an empty list, so the polling loop can call this before anything
        // has been logged.
        for (String line : file.exists() ? Files.readAllLines(file.toPath()) : Collections.<String>emptyList()) {
            // The first comma-separated field is the result's time, parsed to the millisecond so
            // the 1000 ms gap check is exact.
            dates.add(new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS").parse(line.split(",")[0]));
        }
        return dates;
    }

    /** Whether a Carrier Watch frame shows, once the event thread has run what is queued. */
    private static boolean carrierWatchShowing() throws Exception {
        AtomicBoolean showing = new AtomicBoolean();
        SwingUtilities.invokeAndWait(() -> showing.set(Arrays.stream(Window.getWindows())
                .anyMatch(w -> (w instanceof CarrierWatchFrame) && w.isShowing())));
        return showing.get();
    }

    /** java -cp (this classpath) CarrierMonitoring args, in the temporary folder, output to out.txt. */
    private Process run(String... args) throws Exception {
        // Uses the same java executable and classpath as this JVM, so the child finds both the
        // test and the main classes.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), CarrierMonitoring.class.getName()));
        command.addAll(Arrays.asList(args));
        // Merges stderr into stdout and sends both to out.txt in the temporary folder, which is
        // also the working directory.
        return new ProcessBuilder(command).directory(_dir.toFile()).redirectErrorStream(true)
                .redirectOutput(_dir.resolve("out.txt").toFile()).start();
    }
}
