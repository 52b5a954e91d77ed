package com.pellevex.decimator.view.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.awaitVirtualKeyboard;
import static com.pellevex.decimator.view.menu.MenuUserClicks.button;
import static com.pellevex.decimator.view.menu.MenuUserClicks.enter;
import static com.pellevex.decimator.view.menu.MenuUserClicks.find;
import static com.pellevex.decimator.view.menu.MenuUserClicks.gridPixels;
import static com.pellevex.decimator.view.menu.MenuUserClicks.pick;
import static com.pellevex.decimator.view.menu.MenuUserClicks.pickColor;
import static com.pellevex.decimator.view.menu.MenuUserClicks.showing;

import com.pellevex.decimator.DecimatorApp;
import com.pellevex.decimator.DecimatorMvcCreator;
import com.pellevex.decimator.WindowFixture;
import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.menu.EditAction;
import com.pellevex.decimator.view.menu.frequency.FrequencyMenuListBuilder;
import com.pellevex.decimator.view.menu.marker.MarkerMenuListBuilder;
import com.pellevex.decimator.view.menu.system.SystemMenuListBuilder;
import com.pellevex.decimator.view.menu.trace.TraceMenuListBuilder;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** DecimatorApp's start and connect, and PRESET, against the card stand-in. */
@Timeout(60)
class ConnectAndPresetTest {

    @Test
    void refusedConnectionFromTheCommandLineShowsTheConnectDialogThatThenConnects(@TempDir Path logs) throws Exception {
        // This file sits beside the jar and the test rewrites it, so its bytes are saved and put
        // back in the finally block.
        File recent = new File(DecimatorLogger.getJarDir(), "recentConnections.txt");
        byte[] recentBefore = recent.isFile() ? Files.readAllBytes(recent.toPath()) : null;
        System.setProperty("decimator.log.dir", logs.toString());
        int refused;
        // An ephemeral port is bound and closed at once, leaving a port with nothing listening on
        // it for the command line to try.
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = socket.getLocalPort();
        }
        AtomicReference<DecimatorApp> app = new AtomicReference<>();
        try (CardStandIn card = new CardStandIn(0)) {
            card.start();
            // The constructor runs on its own thread so the test can drive the dialog meanwhile.
            // app is only set once the constructor has returned.
            Thread starter = new Thread(() -> app.set(new DecimatorApp(new String[] {"IpAddress=127.0.0.1&Port=" + refused})));
            // Marked as a daemon so a start that never finishes does not keep the JVM alive.
            starter.setDaemon(true);
            starter.start();

            // The command line is tried first; when it is refused the connect dialog asks.
            ConnectDialog dialog = await(() -> onEdt(() -> showing(ConnectDialog.class)));
            String splash = onEdt(() -> find(showing(DecimatorSplashScreenFrame.class), JTextArea.class, t -> true).getText());
            // The failure must be logged on the splash before the prompt.
            assertTrue(splash.indexOf("FAILED TO CONNECT TO = 127.0.0.1, " + refused) < splash.indexOf("Prompting for IP Address and Port"), splash);

            // Its keyboard buttons bring up the virtual keyboard for the fields.
            onEdt(() -> {
                // The first button with an icon is taken to be a field's keyboard button.
                find(dialog, JButton.class, b -> b.getIcon() != null).doClick();
                return null;
            });
            JDialog keyboard = awaitVirtualKeyboard();
            onEdt(() -> {
                keyboard.setVisible(false);
                List<JTextField> fields = new ArrayList<>();
                // ArrayList.add returns true, so the predicate is always false. find therefore
                // visits every text field and collects them in order: address, then port.
                find(dialog, JTextField.class, f -> !fields.add(f));
                fields.get(0).setText("127.0.0.1");
                fields.get(1).setText(String.valueOf(card.getPort()));
                button(dialog, "OK").doClick();
                return null;
            });

            // Connected: the main window with the green ball and the status bar; the splash is gone.
            await(app::get);
            DecimatorFrame frame = await(() -> onEdt(() -> showing(DecimatorFrame.class)));
            try {
                assertEquals(CurrentProduct.instance().getAppNameSimpleText(), frame.getTitle());
                await(() -> onEdt(() -> find(frame, JLabel.class, l -> l.getIcon() instanceof ImageIcon
                    && String.valueOf(((ImageIcon) l.getIcon()).getDescription()).endsWith("bullet_ball_glass_green.png"))));
                assertTrue(onEdt(() -> find(frame, JLabel.class, l -> "IP Address: 127.0.0.1".equals(l.getText())) != null));
                assertTrue(onEdt(() -> find(frame, JLabel.class, l -> l.getText().startsWith("UI Version:")) != null));
                await(() -> onEdt(() -> find(frame, JLabel.class, l -> "SW Version: 2.2.0".equals(l.getText()))));
                assertNull(onEdt(() -> showing(DecimatorSplashScreenFrame.class)));
                // The connection that worked heads the recent list.
                assertEquals("127.0.0.1," + card.getPort(), Files.readAllLines(recent.toPath()).get(0));
            } finally {
                // Closed in finally so a failed assertion does not leave the window or the
                // connection open.
                close(frame, app.get());
            }
        } finally {
            System.clearProperty("decimator.log.dir");
            // Logging is turned off so that later tests do not keep writing into the removed log
            // directory.
            DecimatorLoggingSupport.turnOffAllLogging();
            // Restores the recent list as it was, or removes it if the test created it.
            if (recentBefore != null) {
                Files.write(recent.toPath(), recentBefore);
            } else {
                recent.delete();
            }
        }
    }

    @Test
    void presetBringsCardAndScreenBackToDefaultsAndTheTraceAndMarkerEditorsStillReachTheScreen() throws Exception {
        // The fixture is closed by try-with-resources even if an assertion fails.
        try (WindowFixture window = new WindowFixture().startAndAwaitFirstTrace().awaitStartUpSettings()) {
            DecimatorPanel panel = window.panel();
            DecimatorModel model = window.model();
            // The expected centre is read from the default settings rather than written out.
            double defaultCentreHz = ((CenterFrequency) Settings.getDefault().stream()
                .filter(s -> s.getKey() == SettingKey.CENTER_FREQUENCY).findFirst().get()).getValueHz();

            // Away from the defaults: another centre, a stored trace, marker 1 on, an error logged.
            enter(window, FrequencyMenuListBuilder.CENTER_FREQUENCY, "1000", null);
            // Entering 1000 MHz gives exactly 1e9 Hz, so the equality check holds once the trace
            // reflects it.
            await(() -> centreHz(model) == 1e9 ? Boolean.TRUE : null);
            onEdt(() -> {
                panel.getMenuModel().getMenuItemButton(TraceMenuListBuilder.STORAGE_TRACE_1_CAPTURE).doClick();
                return null;
            });
            pick(window, MarkerMenuListBuilder.STORAGE_MARKER_1_STYLE, style -> style == MarkerStyle.NORMAL);
            window.card.sendError("Synthesizer out of lock");
            // The error log shows on the plot.
            await(() -> onEdt(() -> ((EditAction) panel.getMenuModel().getMenuItemButton(SystemMenuListBuilder.ERROR_LOG).getAction())
                .getDisplayPanel().isShowing()) ? Boolean.TRUE : null);

            onEdt(() -> {
                // The PRESET button is found by the product's preset text.
                button(panel, CurrentProduct.instance().getPreset()).doClick();
                return null;
            });
            // Polls the trace's centre first. The actual-settings check that follows then sees the
            // card's value.
            await(() -> centreHz(model) == defaultCentreHz ? Boolean.TRUE : null);
            assertEquals(defaultCentreHz, ((CenterFrequency) model.getActualSettings().getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz());
            assertNull(model.getTraceModel().getTraceMemoryModel(0).getTrace());
            // After PRESET, memory slot 0 has no trace and is coloured red.
            assertEquals(Color.RED, model.getTraceModel().getTraceMemoryModel(0).getColor());
            assertEquals(MarkerStyle.OFF, model.getMarkerModel().getMarkerMemoryModel(0).getMarkerStyle());
            assertFalse(model.getErrorLog().toHtmlString().contains("Synthesizer"));
            // After PRESET the Frequency menu's centre item is on screen.
            assertTrue(onEdt(() -> panel.getMenuModel().getMenuItemPanel(FrequencyMenuListBuilder.CENTER_FREQUENCY).isShowing()));

            // The Trace 1 and Marker 1 editors built before PRESET still reach the screen.
            Color traceColour = new Color(255, 140, 0);
            // PRESET cleared slot 0, so a new capture is needed before its colour can be seen on
            // the grid.
            onEdt(() -> {
                panel.getMenuModel().getMenuItemButton(TraceMenuListBuilder.STORAGE_TRACE_1_CAPTURE).doClick();
                return null;
            });
            pickColor(window, TraceMenuListBuilder.STORAGE_TRACE_1_COLOR, traceColour);
            assertTrue(gridPixels(window, traceColour) > 100);
            pick(window, TraceMenuListBuilder.STORAGE_TRACE_1_VISIBLE, visible -> visible == TraceVisibility.HIDE);
            assertEquals(0, gridPixels(window, traceColour));

            Color markerColour = new Color(0, 200, 255);
            pick(window, MarkerMenuListBuilder.STORAGE_MARKER_1_STYLE, style -> style == MarkerStyle.NORMAL);
            pickColor(window, MarkerMenuListBuilder.STORAGE_MARKER_1_COLOR, markerColour);
            // Polls because the marker in its new colour may only appear on a later repaint.
            await(() -> gridPixels(window, markerColour) > 0 ? Boolean.TRUE : null);
        }
    }

    private static double centreHz(DecimatorModel model) {
        Trace trace = model.getTraceModel().getActiveTraceModel().getTrace();
        // Returns 0 before any trace exists, which matches neither the 1e9 nor the default centre
        // tested above.
        return trace == null ? 0 : trace.getCenterFrequencyCopy().getValueHz();
    }

    /** Closes DecimatorApp's window without its ending of the process, and its connection. */
    private static void close(Frame frame, DecimatorApp app) throws Exception {
        onEdt(() -> {
            // Removing the listeners before dispose stops the frame's close handling from running.
            for (WindowListener listener : frame.getWindowListeners()) {
                frame.removeWindowListener(listener);
            }
            frame.dispose();
            // Any splash frames still open are disposed as well, so none are left for later tests.
            for (Window window : Window.getWindows()) {
                if (window instanceof DecimatorSplashScreenFrame) {
                    window.dispose();
                }
            }
            return null;
        });
        // The private creator is reached by reflection, and its destroy is called to close the
        // connection.
        Field creator = DecimatorApp.class.getDeclaredField("_decimatorMvcCreator");
        creator.setAccessible(true);
        ((DecimatorMvcCreator) creator.get(app)).destroy();
    }
}
