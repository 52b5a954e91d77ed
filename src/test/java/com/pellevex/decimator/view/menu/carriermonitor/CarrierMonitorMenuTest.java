/*
 * Runs the whole application window, built by DecimatorMvcCreator and shown in a DecimatorFrame,
 * against a CardStandIn and its web server on free local ports, and drives the Carrier Monitor
 * menu and player column with Swing calls on the event thread. Each test gets a fresh card and app
 * in setup, which ends once the menus exist and a first trace is in, and teardown stops the
 * player, disposes every window and restores the static web port. The tests cover adding,
 * reordering, deleting, modifying, capturing and recalling measurements; delay, log directory,
 * lifespan and analysis defaults set from the menu; edits in the recipient and trap destination
 * tables; playing a measurement to see its status, overlay, tooltip and log; and the command-line
 * wizard's kit, whose start.sh is then run as a separate process.
 */
package com.pellevex.decimator.view.menu.carriermonitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.awaitOnEdt;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.find;

import com.pellevex.decimator.DecimatorMvcCreator;
import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.controller.carriermonitor.TraceLogger;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.email.Recipient;
import com.pellevex.decimator.model.carriermonitor.email.RecipientStyle;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.MeasurementModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestination;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.carriermonitor.MeasurementCardName;
import com.pellevex.decimator.view.carriermonitor.MeasurementOverlayPanel;
import com.pellevex.decimator.view.carriermonitor.MeasurementTableModel;
import com.pellevex.decimator.view.menu.EditAction;
import com.pellevex.decimator.view.menu.EntryTextField;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorFrame;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * DecimatorApp's Carrier Monitor menu and player column, in the window DecimatorApp builds, against
 * the card stand-in and its web port, both on free local ports.
 */
@Timeout(150)
class CarrierMonitorMenuTest {

    /**
     * JUnit gives each test a new temporary directory, which holds the web folder, the logs and
     * the wizard's kit.
     */
    @TempDir
    Path _dir;

    private CardStandIn _card;
    private DecimatorMvcCreator _creator;
    private DecimatorPanel _panel;
    private DecimatorModel _model;
    /** The connection string below sets the client's web port; put back after. */
    private final long _webPort = Settings.WEB_PORT;

    @BeforeEach
    void startApp() throws Exception {
        // Port 0 asks for a free port; the ports actually bound are read back from the
        // CardStandIn.
        _card = new CardStandIn(0);
        _card.start();
        int webPort = _card.startWeb(Files.createDirectories(_dir.resolve("web")).toFile(), 0);
        _creator = new DecimatorMvcCreator();
        // The card's control port is passed apart from the web URL.
        _creator.init("http://127.0.0.1:" + webPort + "/index.html?IpAddress=127.0.0.1", _card.getPort());
        _panel = _creator.getView();
        _model = _creator.getDecimatorModel();
        // The frame is built and shown on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> {
            DecimatorFrame frame = new DecimatorFrame();
            frame.init(_panel, new CardId("127.0.0.1", _card.getPort()));
            frame.setVisible(true);
        });
        // Started: the menus are built and the first trace is in.
        awaitOnEdt(() -> _panel.getMenuModel().containsKey(CarrierMonitorMenuListBuilder.CARRIER_MONITOR_BUTTON)
                && (_model.getTraceModel().getActiveTraceModel().getTrace() != null));
        // Logs are sent into the temporary directory, where the play and wizard tests look for
        // them through TraceLogger.
        _model.getCarrierMonitorModel().setLogDirectory(_dir.resolve("logs").toString());
    }

    @AfterEach
    void stopApp() throws Exception {
        // The player is stopped and waited for before the model is cleared and the windows go, so
        // its run has ended first.
        _panel.getCarrierMonitorPlayer().stopAndWait();
        _model.getCarrierMonitorModel().clear();
        // Disposes every window, dialogs included, before the app and the card shut down.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        _creator.destroy();
        _card.close();
        // Restores the static web port that the connection string in setup changed.
        Settings.WEB_PORT = _webPort;
    }

    @Test
    void measurementsAreAddedEditedDeletedReorderedRecalledAndCaptured() throws Exception {
        // Three measurements make rows 0, 1 and 2 in the order A, B, C.
        for (String name : new String[] {"A", "B", "C"}) {
            newMeasurement(name);
        }
        JTable table = table();
        // Up on row 2 gives A, C, B; Down on row 0 gives C, A, B; deleting row 2 removes B,
        // leaving C, A.
        row(table, 2, "Move Measurement Up");
        row(table, 0, "Move Measurement Down");
        row(table, 2, "Delete Measurement");
        assertEquals(Arrays.asList("C", "A"), measurements().getMeasurementOrderedNames());
        // The table rows follow the model's order.
        assertEquals(Arrays.asList("C", "A"), onEdt(() -> names(table)));

        // Modify opens the row's tooltip on its analyses card: untick Presence of a Carrier, Apply.
        row(table, 1, "Modify Measurement");
        LayeredGridPanel grid = _panel.getScreenPanel().getLayeredGridPanel();
        assertEquals(MeasurementCardName.ANALYSES, onEdt(() -> grid.getSelectedMeasurementCardName()));
        // Both finds accept only showing components, so hidden cards with the same texts are
        // passed over.
        SwingUtilities.invokeAndWait(() -> {
            find(grid, JCheckBox.class, c -> c.isShowing() && c.getText().equals("Presence of a Carrier")).setSelected(false);
            find(grid, AbstractButton.class, b -> b.isShowing() && "Apply".equals(b.getText())).doClick();
        });
        Measurement a = measurements().getMeasurement("A");
        // Apply is awaited on the event thread; with the carrier analysis unticked, A keeps only
        // Band Power.
        awaitOnEdt(() -> a.getAnalyses().size() == 1);
        assertEquals("Band Power", a.getAnalyses().get(0).getName());

        // Capture stores the desired settings (single capture); Recall sends the row's settings back.
        setCentre(1210);
        // Row 1 is A, so A now stores the desired settings set to 1210 MHz just before.
        row(table, 1, "Capture");
        assertEquals(1210e6, centre(a.getSettings()), 1);
        assertEquals(CaptureMode.SINGLE, a.getSettings().getSetting(SettingKey.CAPTURE_MODE));
        // Row 0 is C, made at 1000.25 MHz, so Recall moves the desired centre back from 1210 to
        // 1000.25 MHz and the desired capture mode is continuous again.
        row(table, 0, "Recall");
        awaitOnEdt(() -> Math.abs(centre(_model.getDesiredSettings()) - 1000.25e6) < 1);
        assertEquals(CaptureMode.CONTINUOUS, _model.getDesiredSettings().getSetting(SettingKey.CAPTURE_MODE));
    }

    @Test
    void delayLogDirectoryLifespanAndAnalysisDefaultsAreSetFromTheMenu() throws Exception {
        CarrierMonitorModel cm = _model.getCarrierMonitorModel();
        edit(CarrierMonitorMenuListBuilder.MEASUREMENT_DELAY, "2.5");
        edit(CarrierMonitorMenuListBuilder.LOG_DIR, _dir.resolve("other").toString());
        // A negative lifespan is stored as 0.
        edit(CarrierMonitorMenuListBuilder.LOG_FILE_LIFESPAN, "-1");
        assertEquals(0, cm.getLogFileLifespan());
        edit(CarrierMonitorMenuListBuilder.LOG_FILE_LIFESPAN, "7");
        // An analysis default is reached by a MenuKey built from its menu and item names, and read
        // back by analysis and parameter name.
        edit(new MenuKey("Carrier Monitor - Band Power", "Lower Threshold"), "-45");
        assertEquals(2.5, cm.getMeasurementDelay());
        assertEquals(_dir.resolve("other").toString(), cm.getLogDirectory());
        assertEquals(7, cm.getLogFileLifespan());
        assertEquals(-45.0, AnalysisParameter.getDefaultValue("Band Power", "Lower Threshold"));
        // The tooltip is checked with the lifespan set to 7.
        assertTrue(button(CarrierMonitorMenuListBuilder.LOG_FILE_LIFESPAN).getToolTipText().contains("Do not purge"));
    }

    @Test
    void recipientStyleAndTrapPortEditedInTheirTablesAreSaved() throws Exception {
        CarrierMonitorModel cm = _model.getCarrierMonitorModel();
        // One recipient and one trap destination give each table a first row to edit.
        cm.getEmailModel().getRecipients().add(new Recipient("ops@example.com", "Ops", RecipientStyle.RICH_HTML_REPORT));
        cm.getSnmpModel().getTrapDestinations().add(new TrapDestination("127.0.0.1", 1162, "monitor"));
        // A double click edits the recipient's style cell or the destination's port cell in place.
        editCellAndPressOk(CarrierMonitorMenuListBuilder.EMAIL, 2);
        editCellAndPressOk(CarrierMonitorMenuListBuilder.SNMP, 1);
        assertEquals(RecipientStyle.RICH_HTML_REPORT, cm.getEmailModel().getRecipients().get("ops@example.com").getRecipientStyle());
        assertEquals(1162, cm.getSnmpModel().getTrapDestinations().getTrapDestinations().get(0).getPort());
    }

    @Test
    void playShowsResultsInThePlayerColumnWithTooltipAndOverlayUntilStopped() throws Exception {
        newMeasurement("A");
        Measurement a = measurements().getMeasurement("A");
        JTable table = table();
        // Play on the only row starts the player for A.
        row(table, 0, "Play");
        LayeredGridPanel grid = _panel.getScreenPanel().getLayeredGridPanel();
        // Waits until A has a status, Play and Stop have swapped enabled states, and the
        // measurement layer holds exactly one overlay panel.
        awaitOnEdt(() -> (a.getOverallStatus() != AnalysisStatus.UNKNOWN) && button("Stop").isEnabled() && !button("Play").isEnabled()
                && (grid.getMeasurementPanel() instanceof MeasurementOverlayPanel)
                && (grid.getComponentCountInLayer(LayeredGridPanel.MEASUREMENT_LAYER) == 1));
        assertEquals(AnalysisStatus.PASS, a.getOverallStatus());
        // The overlay's first label names the measurement.
        assertEquals("A", onEdt(() -> find(grid.getMeasurementPanel(), JLabel.class, l -> true).getText()));
        // The result column shows the status; moving the mouse over the row shows its results tooltip.
        assertTrue(onEdt(() -> ((ImageIcon) ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getIcon())
                .getDescription().endsWith("bullet_ball_glass_green.png")));
        SwingUtilities.invokeAndWait(() -> {
            // A mouse move with no buttons over column 1 of the row opens the results card.
            Rectangle cell = table.getCellRect(0, 1, false);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 5, cell.y + 5, 0, false));
        });
        assertEquals(MeasurementCardName.RESULTS, onEdt(() -> grid.getSelectedMeasurementCardName()));

        SwingUtilities.invokeAndWait(() -> button("Stop").doClick());
        // After Stop, the overlay leaves the layer and Play is enabled again.
        awaitOnEdt(() -> button("Play").isEnabled() && (grid.getComponentCountInLayer(LayeredGridPanel.MEASUREMENT_LAYER) == 0));
        // TraceLogger finds at least one logged trace date for A under the log directory.
        assertTrue(TraceLogger.getSortedTraceDates(_dir.resolve("logs").toString(), "A", new Date()).size() > 0);
    }

    @Test
    void commandLineWizardWritesAKitWhoseStartScriptMonitorsTheCard() throws Exception {
        // The card's web folder serves decimator.jar: here a jar whose manifest names this classpath.
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        StringBuilder classPath = new StringBuilder();
        // Each classpath entry becomes a space-separated file URI, so a jar with no classes of its
        // own can start this run's classes through -cp.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.append(new File(entry).toURI()).append(' ');
        }
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath.toString().trim());
        File jar = _dir.resolve("web/decimator.jar").toFile();
        // The jar holds only the manifest; no entry is written between open and close.
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        newMeasurement("A");

        // invokeLater, because the wizard shows modal dialogs that would block an invokeAndWait
        // until they close.
        SwingUtilities.invokeLater(() -> button(CarrierMonitorMenuListBuilder.COMMAND_LINE_WIZARD).doClick());
        File kit = _dir.resolve(CommandLineWizard.CHILD_DIR).toFile();
        // Up to 300 rounds of about 100 ms, some 30 seconds, answer dialogs until the kit's Logs
        // folder exists.
        for (int i = 0; (i < 300) && !new File(kit, "Logs").isDirectory(); i++) {
            answerDialogs();
        }
        // The kit's jar is a byte-for-byte copy of the one the web folder serves.
        assertArrayEquals(Files.readAllBytes(jar.toPath()), Files.readAllBytes(kit.toPath().resolve("decimator.jar")));
        for (String file : new String[] {"myproject.xml", "decimator.properties", "start.bat", "readme.txt"}) {
            assertTrue(new File(kit, file).isFile(), file);
        }
        File startSh = new File(kit, "start.sh");
        // start.sh must be executable for the run below.
        assertTrue(startSh.canExecute());
        assertTrue(new String(Files.readAllBytes(startSh.toPath())).contains("-cp decimator.jar com.pellevex.decimator."
                + "CarrierMonitoring -IpAddress 127.0.0.1 -Port " + _card.getPort() + " -ProjectFile myproject.xml"));

        // start.sh runs CarrierMonitoring on the kit's project; the stand-in serves one client, so the
        // window leaves first. A's results appear under the project's log directory.
        _creator.destroy();
        // bash runs start.sh inside the kit folder, with output and errors both going to out.txt.
        ProcessBuilder builder = new ProcessBuilder("bash", "start.sh").directory(kit).redirectErrorStream(true)
                .redirectOutput(new File(kit, "out.txt"));
        // This JVM's bin folder goes first on PATH, so the script's java is the same runtime.
        builder.environment().put("PATH", System.getProperty("java.home") + "/bin" + File.pathSeparator + System.getenv("PATH"));
        Process process = builder.start();
        // bandpower.csv is looked for two folders above A's trace log file for today.
        File results = new File(TraceLogger.getTraceLogFile(_dir.resolve("logs").toString(), "A", new Date())
                .getParentFile().getParentFile(), "bandpower.csv");
        try {
            // Polls for the results for up to 600 rounds, about a minute.
            for (int i = 0; (i < 600) && !results.isFile(); i++) {
                answerDialogs();
            }
        } finally {
            // Descendants are killed first, because forcibly ending bash does not end the java it
            // started.
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly().waitFor();
        }
        assertTrue(results.isFile());
        // The run wrote into the kit's Logs folder.
        assertTrue(new File(kit, "Logs").list().length > 0);
    }

    /** New Measurement from the menu at 1000.25 MHz, 1 MHz span, with both analyses ticked. */
    private void newMeasurement(String name) throws Exception {
        // Each new measurement captures this centre and a 1 MHz span.
        setCentre(1000.25);
        // One event-thread task clicks New, ticks both analyses in its edit panel, then types the
        // name and presses Enter.
        SwingUtilities.invokeAndWait(() -> {
            button(CarrierMonitorMenuListBuilder.NEW).doClick();
            NewMeasurementEditPanel edit = (NewMeasurementEditPanel) displayPanel(CarrierMonitorMenuListBuilder.NEW);
            find(edit, JCheckBox.class, c -> c.getText().equals("Band Power")).setSelected(true);
            find(edit, JCheckBox.class, c -> c.getText().equals("Presence of a Carrier")).setSelected(true);
            enter(edit._desiredValue, name);
        });
        // Waits until the model holds the name and the table has one row for every measurement.
        awaitOnEdt(() -> measurements().measurementExists(name) && (table().getRowCount() == measurements().getMeasurements().size()));
    }

    /** Sets centre and span as the Frequency and Span menus do, and waits for the card's answer. */
    private void setCentre(double centreMhz) throws Exception {
        // Goes through the controller with the desired settings and session ID, the same call the
        // menus make, and not through the menus.
        _creator.getDecimatorController().setSettings(Arrays.<Setting>asList(new CenterFrequency(centreMhz, FrequencyUnit.MHZ),
                new Span(1, FrequencyUnit.MHZ)), _model.getDesiredSettings(), _creator.getSessionId());
        awaitOnEdt(() -> Math.abs(centre(_model.getActualSettings()) - centreMhz * 1e6) < 1);
    }

    /** Selects a row of the player column and presses the button whose tooltip starts with the text. */
    private void row(JTable table, int row, String button) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The selected row is the one the player's buttons act on; the button is found by
            // tooltip prefix.
            table.setRowSelectionInterval(row, row);
            button(button).doClick();
        });
        // An empty task queued behind the click waits until events the click posted have run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Opens the menu item's editor, edits the first row's cell in its table, keeps the value and presses OK. */
    private void editCellAndPressOk(MenuKey key, int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            button(key).doClick();
            JTable table = find(displayPanel(key), JTable.class, t -> true);
            // editCellAt and then stopCellEditing commit the cell's current value unchanged.
            table.editCellAt(0, column);
            table.getCellEditor().stopCellEditing();
            find(displayPanel(key), AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
        });
    }

    /** Opens the menu item's editor, types the text and presses Enter. */
    private void edit(MenuKey key, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            button(key).doClick();
            // The entry field commits its text when Enter is pressed.
            enter(find(displayPanel(key), EntryTextField.class, f -> true), text);
        });
    }

    private static void enter(EntryTextField field, String text) {
        field.setText(text);
        // The key event goes to the field directly, without the focus system deciding where it
        // lands.
        field.processKeyEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
    }

    private AbstractButton button(MenuKey key) {
        return _panel.getMenuModel().getMenuItemButton(key);
    }

    private AbstractButton button(String toolTip) {
        // The first button under the panel whose tooltip starts with the text; buttons with no
        // tooltip are skipped.
        return find(_panel, AbstractButton.class, b -> (b.getToolTipText() != null) && b.getToolTipText().startsWith(toolTip));
    }

    private Container displayPanel(MenuKey key) {
        // Only edit actions hold a display panel, so this cast works only for items that open an
        // edit panel.
        return ((EditAction) button(key).getAction()).getDisplayPanel();
    }

    private JTable table() {
        // The player table is the one whose model is a MeasurementTableModel.
        return find(_panel, JTable.class, t -> t.getModel() instanceof MeasurementTableModel);
    }

    private MeasurementModel measurements() {
        return _model.getCarrierMonitorModel().getMeasurementModel();
    }

    private static List<String> names(JTable table) {
        List<String> names = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Column 1 holds the Measurement object, and its name is read from it.
            names.add(((Measurement) table.getValueAt(row, 1)).getName());
        }
        return names;
    }

    private static double centre(Settings settings) {
        return ((CenterFrequency) settings.getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz();
    }

    /** Answers the wizard's dialogs: the folder chooser gets _dir, showing the readme No, the rest Yes. */
    private void answerDialogs() throws Exception {
        // Checks each window on the event thread: in a showing window a file chooser gets _dir and
        // is approved, otherwise an option pane gets No for the readme question and Yes for any
        // other.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                JFileChooser chooser = find(window, JFileChooser.class, c -> window.isShowing());
                JOptionPane pane = find(window, JOptionPane.class, p -> window.isShowing());
                if (chooser != null) {
                    chooser.setSelectedFile(_dir.toFile());
                    chooser.approveSelection();
                } else if (pane != null) {
                    // Setting the pane's value answers its dialog with that option.
                    pane.setValue(String.valueOf(pane.getMessage()).contains("display the readme") ? JOptionPane.NO_OPTION
                            : JOptionPane.YES_OPTION);
                }
            }
        });
        // This pause sets the pace the callers' round counts rely on.
        Thread.sleep(100);
    }
}
