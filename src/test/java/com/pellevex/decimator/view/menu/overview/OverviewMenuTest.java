/*
 * Exercises the Overview menu and the overview bar drawn over the screen. It covers full-span
 * overviews, refresh and switching off; capturing, naming, viewing and clearing a stored overview
 * state; and clicking and edge-dragging on the bar to set centre and span. Swing components are
 * only touched inside onEdt, and the tests wait for model or component changes with await. Helpers
 * find the bar, menu item panels and the topmost edit panel by searching the component tree.
 */
package com.pellevex.decimator.view.menu.overview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.all;
import static com.pellevex.decimator.view.menu.MenuUserClicks.displayMenu;
import static com.pellevex.decimator.view.menu.MenuUserClicks.drag;
import static com.pellevex.decimator.view.menu.MenuUserClicks.mouse;
import static com.pellevex.decimator.view.menu.MenuUserClicks.pressOk;
import static com.pellevex.decimator.view.menu.MenuUserClicks.select;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.state.State;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.screen.overview.OverviewCfSpanSelectionPanel;
import com.pellevex.decimator.view.screen.overview.OverviewLayeredPane;
import com.pellevex.decimator.view.screen.overview.OverviewMousePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Overview menu and the overview bar against the card stand-in. */
@Timeout(60)
class OverviewMenuTest extends AbstractWindowTest {

    /**
     * Displays the Overview menu once before all tests, so their selects act on its items.
     */
    @BeforeAll
    void start() throws Exception {
        displayMenu(_window, OverviewMenuListBuilder.OVERVIEW_BUTTON);
    }

    @Test
    void fullSpanOverviewAndRefresh() throws Exception {
        DecimatorModel model = _window.model();
        // The trace held before switching is the reference; the await below waits for a different
        // object.
        Trace before = model.getTraceModel().getOverviewTraceModel().getTrace();
        onEdt(() -> select(_window, OverviewMenuListBuilder.OVERVIEW_MODE, OverviewMode.ON_FULL_SPAN));
        // One overview of the card's whole tuning range, while the main sweep stays where it was.
        Trace overview = await(() -> model.getTraceModel().getOverviewTraceModel().getTrace() != before
                ? model.getTraceModel().getOverviewTraceModel().getTrace() : null);
        // The overview must run from CardStandIn.LIMITS_HZ[3] to LIMITS_HZ[4], within 1 Hz.
        assertEquals(CardStandIn.LIMITS_HZ[3], overview.getStartFrequencyCopy().getValueHz(), 1);
        assertEquals(CardStandIn.LIMITS_HZ[4], overview.getStopFrequencyCopy().getValueHz(), 1);
        assertTrue(onEdt(() -> bar().isShowing()));
        Thread.sleep(1000);
        // The same object a second later shows a full-span overview is taken once, not repeated.
        assertSame(overview, model.getTraceModel().getOverviewTraceModel().getTrace());

        // Refresh takes a new one.
        onEdt(() -> {
            // Clicks the item's button directly on the event thread.
            item(OverviewMenuListBuilder.REFRESH).getMenuItemButton().doClick();
            return null;
        });
        await(() -> model.getTraceModel().getOverviewTraceModel().getTrace() != overview ? Boolean.TRUE : null);

        // Off: the overview bar goes.
        onEdt(() -> select(_window, OverviewMenuListBuilder.OVERVIEW_MODE, OverviewMode.OFF));
        // The component tree is read inside onEdt on each poll, until no overview pane is left
        // under the screen panel.
        await(() -> onEdt(() -> all(_window.panel().getScreenPanel(), OverviewLayeredPane.class).isEmpty() ? Boolean.TRUE : null));
    }

    @Test
    void overviewStateCaptureNameViewUseAndClear() throws Exception {
        DecimatorModel model = _window.model();
        // The menu's third state slot maps to model index 2, as the getSettings(2) and
        // getStateName(2) calls show.
        MenuKey state3 = OverviewMenuListBuilder.OVERVIEW_STATE_3;
        onEdt(() -> {
            model.getDesiredSettings().setSetting(new CenterFrequency(1550, FrequencyUnit.MHZ), false);
            model.getDesiredSettings().setSetting(new Span(100, FrequencyUnit.MHZ), false);
            select(_window, state3, State.CAPTURE);
            model.getDesiredSettings().setSetting(new CenterFrequency(1000, FrequencyUnit.MHZ), false);
            model.getDesiredSettings().setSetting(new Span(1, FrequencyUnit.MHZ), false);
            // The centre and span are changed before the slot is read, so the 1550 MHz check
            // proves capture stored the settings of that moment.
            Settings saved = model.getOverviewStateModel().getSettings(2);
            assertEquals(1550e6, ((CenterFrequency) saved.getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz(), 1);

            select(_window, state3, State.NAME);
            // editLayer returns the topmost DisplayPanel, so it is called after each select that
            // opens a panel.
            JPanel namePanel = editLayer();
            all(namePanel, JTextField.class).get(0).setText("Ku band");
            pressOk(namePanel);
            assertEquals("Ku band", model.getOverviewStateModel().getStateName(2));
            assertTrue(((DesiredMenuItemButton) item(state3).getMenuItemButton()).getText().contains("Ku band"));

            select(_window, state3, State.VIEW);
            String table = find(editLayer(), JLabel.class, "<html>").getText();
            // The label's html must contain, or equal, the saved settings' own table.
            assertTrue(table.contains(saved.toHtmlTable()) || table.equals(saved.toHtmlTable()), table);
            pressOk(editLayer());

            select(_window, OverviewMenuListBuilder.OVERVIEW_MODE, OverviewMode.ON_3);
            return null;
        });
        // The overview sweeps the state's band; the main sweep stays at 1000 MHz.
        Trace overview = await(() -> {
            Trace trace = model.getTraceModel().getOverviewTraceModel().getTrace();
            // The overview trace must be centred on the slot's 1550 MHz (within 1 Hz), not on the
            // main sweep's 1000 MHz.
            return trace != null && Math.abs(trace.getCenterFrequencyCopy().getValueHz() - 1550e6) < 1 ? trace : null;
        });
        assertEquals(100e6, overview.getSpanCopy().getValueHz(), 1);

        onEdt(() -> {
            select(_window, state3, State.CLEAR);
            assertNull(model.getOverviewStateModel().getSettings(2));
            return null;
        });
    }

    @Test
    void overviewBarClickSetsCentreAndEdgeDragSetsSpan() throws Exception {
        DecimatorModel model = _window.model();
        onEdt(() -> select(_window, OverviewMenuListBuilder.OVERVIEW_MODE, OverviewMode.ON_FULL_SPAN));
        await(() -> onEdt(() -> {
            Trace trace = model.getTraceModel().getOverviewTraceModel().getTrace();
            // Waits for a span above 1 GHz and a laid-out bar, because the click position below is
            // derived from the bar's width.
            return trace != null && trace.getSpanCopy().getValueHz() > 1e9 && bar().getWidth() > 0 ? Boolean.TRUE : null;
        }));
        // A click at a quarter of the bar: 950 + 1200 / 4 = 1250 MHz.
        onEdt(() -> {
            OverviewMousePanel mouse = all(bar(), OverviewMousePanel.class).get(0);
            int x = mouse.getWidth() / 4;
            mouse(mouse, MouseEvent.MOUSE_CLICKED, x, 40);
            return null;
        });
        double clicked = 950e6 + 1200e6 * 0.25;
        // The tolerance is 1200e6 / 200 = 6 MHz, which absorbs pixel rounding of the click
        // position.
        await(() -> Math.abs(centre(model) - clicked) < 1200e6 / 200 ? Boolean.TRUE : null);

        // Drag the selection's left edge 50 pixels to the left: the span widens, the right edge stays.
        double[] edges = onEdt(() -> {
            OverviewMousePanel mouse = all(bar(), OverviewMousePanel.class).get(0);
            OverviewCfSpanSelectionPanel selection = all(bar(), OverviewCfSpanSelectionPanel.class).get(0);
            selection.paintToG2(new BufferedImage(selection.getWidth(), selection.getHeight(),
                    BufferedImage.TYPE_INT_ARGB).createGraphics());
            double spanHz = ((Span) model.getDesiredSettings().getSetting(SettingKey.SPAN)).getValueHz();
            double stopHz = centre(model) + spanHz / 2;
            // Pixel of the selection's left edge. For example, with centre 1250 MHz, span 50 MHz
            // and a 1200 px panel: (1225 − 950) / 1200 × 1200 = 275.
            int left = (int) Math.round((centre(model) - spanHz / 2 - 950e6) / 1200e6 * mouse.getWidth());
            mouse(mouse, MouseEvent.MOUSE_MOVED, left, 40);
            drag(mouse, left, 40, left - 50, 40);
            // The new left edge converted back to Hz, while stopHz is kept from before the drag.
            double startHz = 950e6 + 1200e6 * (left - 50) / mouse.getWidth();
            return new double[] {startHz, stopHz};
        });
        // The span must equal stop minus the new start within 1 kHz, with the centre at their
        // midpoint.
        await(() -> Math.abs(span(model) - (edges[1] - edges[0])) < 1e3 ? Boolean.TRUE : null);
        assertEquals((edges[0] + edges[1]) / 2, centre(model), 1e3);
    }

    // --- helpers -------------------------------------------------------------------------------

    private OverviewLayeredPane bar() {
        // Throws IndexOutOfBoundsException when no overview pane is shown, for example with
        // overview off.
        return all(_window.panel().getScreenPanel(), OverviewLayeredPane.class).get(0);
    }

    private MenuItemPanel item(MenuKey key) {
        return _window.panel().getMenuModel().getMenuItemPanel(key);
    }

    /** The panel the edit layer over the grid shows. */
    private JPanel editLayer() {
        // Collects DisplayPanel children of the layered grid in component order and returns the
        // last. With none, get(-1) throws.
        List<JPanel> panels = new ArrayList<JPanel>();
        for (Component component : _window.panel().getScreenPanel().getLayeredGridPanel().getComponents()) {
            if (component instanceof com.pellevex.decimator.view.menu.DisplayPanel) {
                panels.add((JPanel) component);
            }
        }
        return panels.get(panels.size() - 1);
    }

    /**
     * Reads the actual settings, so the mouse tests wait for the card-side result rather than the
     * request.
     */
    private static double centre(DecimatorModel model) {
        return ((CenterFrequency) model.getActualSettings().getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz();
    }

    private static double span(DecimatorModel model) {
        return ((Span) model.getActualSettings().getSetting(SettingKey.SPAN)).getValueHz();
    }

    /**
     * Labels with null text are skipped; if none match, the test fails with an AssertionError
     * naming the prefix.
     */
    private static JLabel find(Container container, Class<JLabel> type, String prefix) {
        for (JLabel label : all(container, type)) {
            if (label.getText() != null && label.getText().startsWith(prefix)) {
                return label;
            }
        }
        throw new AssertionError("no label " + prefix);
    }

}
