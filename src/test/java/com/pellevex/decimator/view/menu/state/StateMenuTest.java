/*
 * Tests the State menu of the shared window against the card. captureThenRecallSendsTheSettings
 * tunes the card, captures state 4, retunes, recalls, then waits for the card to return to the
 * first tuning. nameViewAndClear names, views and clears state 10 through the edit layer shown
 * over the grid. Menu keys count from 1 but the state model is indexed from 0, so STATE_4 is index
 * 3 and STATE_10 is index 9. The helpers set settings as the menus do, then poll the actual
 * settings until both centre and span match within 1 Hz.
 */
package com.pellevex.decimator.view.menu.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.all;
import static com.pellevex.decimator.view.menu.MenuUserClicks.displayMenu;
import static com.pellevex.decimator.view.menu.MenuUserClicks.pressOk;
import static com.pellevex.decimator.view.menu.MenuUserClicks.select;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.state.State;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** States 1-10 against the card stand-in: capture, recall, view, name, clear. */
@Timeout(60)
class StateMenuTest extends AbstractWindowTest {

    @BeforeAll
    void start() throws Exception {
        // Opened once for the class; both tests select items in this menu.
        displayMenu(_window, StateMenuListBuilder.STATE_BUTTON);
    }

    /** Capture keeps the desired settings with the card's actual RBW; recall sends them to the card. */
    @Test
    void captureThenRecallSendsTheSettings() throws Exception {
        DecimatorModel model = _window.model();
        tune(1210, 2);
        // Capture and the RBW read run in one event-thread task, so the RBW compared is the one
        // present when capture ran.
        Rbw capturedRbw = onEdt(() -> {
            select(_window, StateMenuListBuilder.STATE_4, State.CAPTURE);
            // A captured slot shows an icon on its button.
            assertNotNull(item(StateMenuListBuilder.STATE_4).getMenuItemButton().getIcon());
            return (Rbw) model.getActualSettings().getSetting(SettingKey.RBW);
        });
        // Index 3 is STATE_4, since the model counts from 0.
        Settings captured = model.getStateModel().getSettings(3);
        assertEquals(capturedRbw, captured.getSetting(SettingKey.RBW));

        // Retuning to 1545 MHz and 10 MHz changes the desired and actual settings, but not the
        // captured copy.
        tune(1545, 10);
        // Later changes leave the captured state alone.
        assertEquals(1210e6, ((CenterFrequency) captured.getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz(), 1);
        // Recall sets the desired settings at once, which is checked right away; the card's actual
        // settings need the wait that follows.
        onEdt(() -> select(_window, StateMenuListBuilder.STATE_4, State.RECALL));
        assertEquals(1210e6, ((CenterFrequency) model.getDesiredSettings().getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz(), 1);
        awaitActual(1210, 2);
    }

    @Test
    void nameViewAndClear() throws Exception {
        DecimatorModel model = _window.model();
        onEdt(() -> {
            MenuKey state10 = StateMenuListBuilder.STATE_10;
            // State 10 is captured first, so naming, viewing and clearing act on a filled slot.
            select(_window, state10, State.CAPTURE);
            select(_window, state10, State.NAME);
            DisplayPanel namePanel = editLayer();
            // The first text field in the name panel takes the name, and OK stores it both in the
            // model and in the button text.
            all(namePanel, JTextField.class).get(0).setText("Beacon");
            pressOk(namePanel);
            assertEquals("Beacon", model.getStateModel().getStateName(9));
            assertEquals(true, ((DesiredMenuItemButton) item(state10).getMenuItemButton()).getText().contains("Beacon"));

            select(_window, state10, State.VIEW);
            // View shows exactly the HTML table that the stored settings build.
            assertEquals(model.getStateModel().getSettings(9).toHtmlTable(), label(editLayer()));
            pressOk(editLayer());

            // Clear removes the settings, the name and the button icon together.
            select(_window, state10, State.CLEAR);
            assertNull(model.getStateModel().getSettings(9));
            assertNull(model.getStateModel().getStateName(9));
            assertNull(item(state10).getMenuItemButton().getIcon());
            select(_window, state10, State.VIEW);
            // Viewing an empty slot shows a fixed message instead of a table.
            assertEquals("No state captured.", label(editLayer()));
            pressOk(editLayer());
            return null;
        });
    }

    // --- helpers -------------------------------------------------------------------------------

    /** Sets centre and span as the Frequency and Span menus do, and waits for the card to take them. */
    private void tune(double centreMHz, double spanMHz) throws Exception {
        DecimatorModel model = _window.model();
        onEdt(() -> {
            List<Setting> settings = new ArrayList<Setting>(Arrays.asList(
                    new CenterFrequency(centreMHz, FrequencyUnit.MHZ), new Span(spanMHz, FrequencyUnit.MHZ)));
            // The list goes to the controller for the card and into the desired settings with
            // true, as in the Save/Open test.
            _window.controller().setSettings(settings, model.getDesiredSettings(), _window.creator.getSessionId());
            model.getDesiredSettings().setSettings(settings, true);
            return null;
        });
        awaitActual(centreMHz, spanMHz);
    }

    private void awaitActual(double centreMHz, double spanMHz) throws Exception {
        Settings actual = _window.model().getActualSettings();
        // Example: tune(1210, 2) waits for a 1210e6 Hz centre and a 2e6 Hz span, each within 1 Hz;
        // await keeps polling while the lambda returns null.
        await(() -> Math.abs(((CenterFrequency) actual.getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz() - centreMHz * 1e6) < 1
                && Math.abs(((Span) actual.getSetting(SettingKey.SPAN)).getValueHz() - spanMHz * 1e6) < 1 ? Boolean.TRUE : null);
    }

    private MenuItemPanel item(MenuKey key) {
        // Looks up the menu item panel that the menu model holds for the key.
        return _window.panel().getMenuModel().getMenuItemPanel(key);
    }

    /** The panel the edit layer over the grid shows. */
    private DisplayPanel editLayer() {
        // Takes the first DisplayPanel under the layered grid panel, so only one edit panel should
        // be there at a time.
        return all(_window.panel().getScreenPanel().getLayeredGridPanel(), DisplayPanel.class).get(0);
    }

    private static String label(Container container) {
        for (JLabel label : all(container, JLabel.class)) {
            // Accepts either the settings table or the empty-slot message; any other label text is
            // skipped.
            if (label.getText() != null && (label.getText().startsWith("<html>") || label.getText().startsWith("No state"))) {
                return label.getText();
            }
        }
        // Fails the test when neither text is present in the container.
        throw new AssertionError("no settings label");
    }

}
