/*
 * Clicks System menu items in the shared window and checks each effect on the card, the model or
 * the screen. The start hook waits for the start-up settings, keeps the panel and model in fields
 * and opens the menu once, so every test starts from that menu. Waits go through await, which
 * polls until its lambda returns non-null, and Swing reads go through onEdt. Several tests put a
 * setting back at their end, such as the colour scheme, the timeout and the virtual keyboard mode,
 * so the next test finds the window usable.
 */
package com.pellevex.decimator.view.menu.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.all;
import static com.pellevex.decimator.view.menu.MenuUserClicks.answer;
import static com.pellevex.decimator.view.menu.MenuUserClicks.awaitVirtualKeyboard;
import static com.pellevex.decimator.view.menu.MenuUserClicks.button;
import static com.pellevex.decimator.view.menu.MenuUserClicks.click;
import static com.pellevex.decimator.view.menu.MenuUserClicks.displayMenu;
import static com.pellevex.decimator.view.menu.MenuUserClicks.enter;
import static com.pellevex.decimator.view.menu.MenuUserClicks.find;
import static com.pellevex.decimator.view.menu.MenuUserClicks.pick;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.settings.VirtualKeyboardMode;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.menu.EditAction;
import com.pellevex.decimator.view.ui.DecimatorLoggingSupport;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The System menu's items, clicked in the window against the card stand-in. */
@Timeout(60)
class SystemMenuTest extends AbstractWindowTest {

    /**
     * Set once in start and read by the tests and their lambdas.
     */
    private DecimatorPanel _panel;
    private DecimatorModel _model;

    @BeforeAll
    void start() throws Exception {
        // The start-up settings must have arrived before the menu is shown and items are picked.
        _window.awaitStartUpSettings();
        _panel = _window.panel();
        _model = _window.model();
        displayMenu(_window, SystemMenuListBuilder.SYSTEM_BUTTON);
    }

    @Test
    void switchPortAndSoftResetReachTheCard() throws Exception {
        // Port 2 of the stand-in sees its carriers 20 dB lower.
        await(() -> peakDbm() > -65 ? Boolean.TRUE : null);
        // pick chooses the option whose SwitchPort value is 2; the peak must then fall from above
        // -65 dBm to below -70 dBm.
        pick(_window, SystemMenuListBuilder.SWITCH_PORT, port -> ((SwitchPort) port).getValue() == 2);
        await(() -> peakDbm() < -70 ? Boolean.TRUE : null);
        // The actual-value text is read on the event thread inside await, so it is polled until
        // the card's port shows.
        await(() -> onEdt(() -> _panel.getMenuModel().getDesiredActualMenuItemButton(SystemMenuListBuilder.SWITCH_PORT)
            .getActualValueText().equals("2 - Crosspol")) ? Boolean.TRUE : null);

        // The soft reset puts the card back on port 1, and the sweep starts again after it.
        SwingUtilities.invokeLater(_panel.getMenuModel().getMenuItemButton(SystemMenuListBuilder.RESET)::doClick);
        answer("Yes");
        // The capture mode is seen going to STOPPED and then back to CONTINUOUS, in that order,
        // before the port 1 peak is awaited again.
        await(() -> _model.getDesiredSettings().getSetting(SettingKey.CAPTURE_MODE) == CaptureMode.STOPPED ? Boolean.TRUE : null);
        await(() -> _model.getDesiredSettings().getSetting(SettingKey.CAPTURE_MODE) == CaptureMode.CONTINUOUS ? Boolean.TRUE : null);
        await(() -> peakDbm() > -65 ? Boolean.TRUE : null);
    }

    @Test
    void referenceSelectReachesTheCardAndTheScreen() throws Exception {
        pick(_window, SystemMenuListBuilder.REFERENCE_SELECT, reference -> reference == ReferenceSelect.EXTERNAL);
        await(() -> _model.getActualSettings().getSetting(SettingKey.REFERENCE_SELECT) == ReferenceSelect.EXTERNAL ? Boolean.TRUE : null);
        // find returns null until a matching label exists, so await repeats until External shows
        // on the screen.
        await(() -> onEdt(() -> find(_panel.getScreenPanel(), JLabel.class, l -> "External".equals(l.getText()))));
    }

    @Test
    void colourSchemeRecoloursTheScreen() throws Exception {
        pick(_window, SystemMenuListBuilder.COLOR_SCHEME, scheme -> scheme == ColorScheme.PRINT);
        // The screen background and the menu button's text both follow the chosen scheme.
        assertEquals(ColorScheme.PRINT.getBackgroundColor(), onEdt(() -> _panel.getScreenPanel().getBackground()));
        assertEquals("Print", onEdt(() -> _panel.getMenuModel().getDesiredMenuItemButton(SystemMenuListBuilder.COLOR_SCHEME).getDesiredValueText()));
        // Set back to NORMAL so the tests after this one see the normal background.
        pick(_window, SystemMenuListBuilder.COLOR_SCHEME, scheme -> scheme == ColorScheme.NORMAL);
        assertEquals(ColorScheme.NORMAL.getBackgroundColor(), onEdt(() -> _panel.getScreenPanel().getBackground()));
    }

    @Test
    void connectionTimeoutIsRoundedToWholeSecondsOfAtLeastOne() throws Exception {
        // 0.4 is raised to the 1 s minimum, and 2.5 becomes 3.
        enter(_window, SystemMenuListBuilder.CONNECTION_TIMEOUT, "0.4", null);
        assertEquals(1, timeoutSeconds());
        assertEquals("1 s", onEdt(() -> _panel.getMenuModel().getDesiredActualMenuItemButton(SystemMenuListBuilder.CONNECTION_TIMEOUT).getDesiredValueText()));
        enter(_window, SystemMenuListBuilder.CONNECTION_TIMEOUT, "2.5", null);
        assertEquals(3, timeoutSeconds());
        // Text that is no number leaves the timeout as it was.
        enter(_window, SystemMenuListBuilder.CONNECTION_TIMEOUT, "soon", null);
        assertEquals(3, timeoutSeconds());
        // The edit layer is hidden by hand after the rejected entry, before the last entry.
        onEdt(() -> {
            _panel.getScreenPanel().getLayeredGridPanel().hideEditLayer();
            return null;
        });
        // The last entry leaves the timeout at 15 s for the rest of the class.
        enter(_window, SystemMenuListBuilder.CONNECTION_TIMEOUT, "15", null);
    }

    @Test
    void sessionNameShowsOnTheScreen() throws Exception {
        enter(_window, SystemMenuListBuilder.SESSION_NAME, "Night shift", null);
        // The session name entered must appear as a label's exact text somewhere on the screen.
        assertTrue(onEdt(() -> find(_panel.getScreenPanel(), JLabel.class, l -> "Night shift".equals(l.getText())) != null));
    }

    @Test
    void statusShowsTheCardsStatusTable() throws Exception {
        // click returns the display panel that the Status item shows.
        DisplayPanel status = click(_window, SystemMenuListBuilder.STATUS);
        // The status HTML must hold both cells, whose values come from the card's reply.
        await(() -> onEdt(() -> find(status, JLabel.class, l -> l.getText() != null && l.getText().contains("<td>4711</td>")
            && l.getText().contains("<td>2.2.0</td>"))));
        assertTrue(onEdt(status::isShowing));
    }

    @Test
    void errorLogShowsTheCardsErrorsClearsThemAndZipsASupportRequest(@TempDir Path home) throws Exception {
        // The old user.home is kept for finally; both properties then point at the test folder so
        // the log files and the zip go there.
        String userHome = System.getProperty("user.home");
        System.setProperty("decimator.log.dir", home.toString());
        System.setProperty("user.home", home.toString());
        try {
            // As DecimatorApp starts: logging to files, here in the test's folder.
            DecimatorLoggingSupport.init();

            // An error from the card opens the error log on the plot.
            _window.card.sendError("Synthesizer out of lock");
            // The panel is taken from the Error Log item's action, so the test can watch it open
            // on its own after the card's error.
            DisplayPanel errorLog = onEdt(() -> ((EditAction) _panel.getMenuModel().getMenuItemButton(SystemMenuListBuilder.ERROR_LOG)
                .getAction()).getDisplayPanel());
            await(() -> onEdt(() -> errorLog.isShowing() && logText(errorLog).contains("Synthesizer out of lock")) ? Boolean.TRUE : null);

            onEdt(() -> {
                // Clear runs on the event thread, and afterwards the label and the model's error
                // log must both lack the message.
                button(errorLog, "Clear").doClick();
                return null;
            });
            assertFalse(onEdt(() -> logText(errorLog).contains("Synthesizer")));
            assertFalse(_model.getErrorLog().toHtmlString().contains("Synthesizer"));

            // The support request zips the newest log files into DebugLogs.zip in the home folder.
            AbstractButton support = onEdt(() -> button(errorLog, "File a Support Request"));
            // invokeLater lets the support request show its message while this thread answers it
            // with OK.
            SwingUtilities.invokeLater(support::doClick);
            answer("OK");
            File zip = new File(home.toFile(), "DebugLogs.zip");
            // Done when the zip exists and the support button is enabled again.
            await(() -> onEdt(() -> support.isEnabled() && zip.isFile()) ? Boolean.TRUE : null);
            try (ZipFile zipFile = new ZipFile(zip)) {
                // The zip must hold at least one entry whose name contains decimatorui.log.
                assertTrue(Collections.list(zipFile.entries()).stream().anyMatch(e -> e.getName().contains("decimatorui.log")));
            }
            closeDialogs();
        } finally {
            // Restores user.home, drops the log folder property and stops logging, even when an
            // assertion above failed.
            System.setProperty("user.home", userHome);
            System.clearProperty("decimator.log.dir");
            DecimatorLoggingSupport.turnOffAllLogging();
        }
    }

    @Test
    void virtualKeyboardModeShowsTheKeyboardForEntries() throws Exception {
        // pick chooses the mode whose value is true, which turns the keyboard on for later
        // entries.
        pick(_window, SystemMenuListBuilder.VIRTUAL_KEYBOARD_MODE, mode -> ((VirtualKeyboardMode) mode).getValue());
        DisplayPanel sessionName = click(_window, SystemMenuListBuilder.SESSION_NAME);
        JDialog keyboard = awaitVirtualKeyboard();
        onEdt(() -> {
            // The lowercase keys type into the entry, comma, space and period among them.
            JTextComponent entry = all(sessionName, JTextComponent.class).get(0);
            entry.setText("");
            // The lowercase key panel is found by its component name, not by its position.
            JPanel lowercase = find(keyboard, JPanel.class, p -> "LOWERCASE".equals(p.getName()));
            // Clicking these five keys in order types "a, b.", checking that the comma, space and
            // period keys type their characters.
            for (String key : new String[] {"a", ",", " ", "b", "."}) {
                button(lowercase, key).doClick();
            }
            assertEquals("a, b.", entry.getText());
            // The keyboard and the edit layer are hidden so later tests do not find them still
            // showing.
            keyboard.setVisible(false);
            _panel.getScreenPanel().getLayeredGridPanel().hideEditLayer();
            return null;
        });
        // The mode is set back to false and the menu must show Off.
        pick(_window, SystemMenuListBuilder.VIRTUAL_KEYBOARD_MODE, mode -> !((VirtualKeyboardMode) mode).getValue());
        assertEquals("Off", onEdt(() -> _panel.getMenuModel().getDesiredActualMenuItemButton(SystemMenuListBuilder.VIRTUAL_KEYBOARD_MODE).getDesiredValueText()));
    }

    private double peakDbm() {
        Trace trace = _model.getTraceModel().getActiveTraceModel().getTrace();
        // NaN before any trace: every comparison with NaN is false, so the peak waits above keep
        // polling.
        return trace == null ? Double.NaN : trace.getMaxPower().getValue();
    }

    private int timeoutSeconds() {
        // Reads the desired timeout in whole seconds, as the menu entry stored it.
        return ((ConnectionTimeout) _model.getDesiredSettings().getSetting(SettingKey.CONNECTION_TIMEOUT)).getValue();
    }

    private static String logText(DisplayPanel errorLog) {
        // The error log's text is taken from its first label whose text starts with an html tag.
        return find(errorLog, JLabel.class, l -> l.getText() != null && l.getText().startsWith("<html>")).getText();
    }

    /** Closes what the support request shows once it is done (a folder, a message). */
    private static void closeDialogs() throws Exception {
        // The half-second pause gives the support request's dialogs time to appear before they are
        // closed.
        Thread.sleep(500);
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                // Every other showing dialog is disposed; the one titled Virtual Keyboard is left
                // alone.
                if (window instanceof JDialog && window.isShowing() && !"Virtual Keyboard".equals(((JDialog) window).getTitle())) {
                    window.dispose();
                }
            }
            return null;
        });
    }
}
