/*
 * Checks what the plot shows: frequency and level labels, the over-range and timeout icons, the
 * connection ball, the mouse readout, the view while another host holds the card's lock, and the
 * labels that open editors when clicked. Components are found by searching the screen panel for
 * JLabels by text, tooltip or icon description, and mouse events are dispatched directly on the
 * EDT. start caches the panel, model and card and shortens the connection timeout so a lost card
 * is noticed quickly. One window and card serve all tests, so tests restore the centre frequency,
 * over-range count, marker style and edit mode they change. The lost-card test replaces _card,
 * which is why closeWindow closes the field rather than the fixture's card.
 */
package com.pellevex.decimator.view.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.enter;
import static com.pellevex.decimator.view.menu.MenuUserClicks.find;
import static com.pellevex.decimator.view.menu.MenuUserClicks.gridPixels;
import static com.pellevex.decimator.view.menu.MenuUserClicks.pick;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.view.menu.EditAction;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.amplitude.AmplitudeMenuListBuilder;
import com.pellevex.decimator.view.menu.bandwidth.BandwidthMenuListBuilder;
import com.pellevex.decimator.view.menu.frequency.FrequencyMenuListBuilder;
import com.pellevex.decimator.view.menu.marker.MarkerMenuListBuilder;
import com.pellevex.decimator.view.menu.span.SpanMenuListBuilder;
import com.pellevex.decimator.view.menu.system.SystemMenuListBuilder;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The plot's labels, icons and mouse readout, the locked-out view and the label shortcuts. */
@Timeout(60)
class ScreenTest extends AbstractWindowTest {

    /**
     * Cached in start, because the window stays the same for every test.
     */
    private DecimatorPanel _panel;
    private DecimatorModel _model;
    /** The card the window talks to: the fixture's, until a test replaces it. */
    private CardStandIn _card;

    @BeforeAll
    void start() throws Exception {
        // Settings are read in the tests, so start waits until the start-up settings have arrived.
        _window.awaitStartUpSettings();
        _panel = _window.panel();
        _model = _window.model();
        _card = _window.card;
        // A lost sweep is noticed after the connection timeout plus a second.
        enter(_window, SystemMenuListBuilder.CONNECTION_TIMEOUT, "1", null);
    }

    @AfterAll
    @Override
    protected void closeWindow() throws Exception {
        super.closeWindow();
        _card.close();
    }

    @Test
    void labelsShowTheSweepTheCardRuns() throws Exception {
        awaitLabel(t -> t.equals("Center: 1550 MHz"));
        awaitLabel(t -> t.equals("Span: 50 MHz"));
        // Start and stop are the centre 1550 MHz minus and plus half the 50 MHz span.
        awaitLabel(t -> t.equals("Start: 1525 MHz"));
        awaitLabel(t -> t.equals("Stop: 1575 MHz"));
        // RBW is compared with the actual settings the card reports, while averages and levels
        // come from the desired settings.
        awaitLabel(t -> t.equals("RBW: " + _model.getActualSettings().getSetting(SettingKey.RBW)));
        awaitLabel(t -> t.equals("# Averages: " + _model.getDesiredSettings().getSetting(SettingKey.NUM_AVERAGES)));
        ReferenceLevel refLevel = (ReferenceLevel) _model.getDesiredSettings().getSetting(SettingKey.REF_LEVEL);
        DbPerDiv dbPerDiv = (DbPerDiv) _model.getDesiredSettings().getSetting(SettingKey.DB_PER_DIV);
        awaitLabel(t -> t.equals(refLevel.getValue() + " dBm"));
        awaitLabel(t -> t.equals(dbPerDiv.getValue() + " dB/div"));
        // The bottom label is the reference level minus ten divisions. For example, 0 dBm at 10
        // dB/div gives -100 dBm.
        awaitLabel(t -> t.equals((refLevel.getValue() - 10 * dbPerDiv.getValue()) + " dBm"));
    }

    @Test
    void mouseReadoutMapsThePositionOntoFrequencyAndPower() throws Exception {
        Component grid = _panel.getScreenPanel().getLayeredGridPanel().getGridPanel();
        ReferenceLevel refLevel = (ReferenceLevel) _model.getDesiredSettings().getSetting(SettingKey.REF_LEVEL);
        DbPerDiv dbPerDiv = (DbPerDiv) _model.getDesiredSettings().getSetting(SettingKey.DB_PER_DIV);
        onEdt(() -> {
            // A quarter across 1525..1575 MHz, halfway down the ten divisions.
            mouse(grid, MouseEvent.MOUSE_MOVED, grid.getWidth() / 4, grid.getHeight() / 2);
            return null;
        });
        MousePositionLabel frequency = onEdt(() -> find(_panel.getScreenPanel(), MousePositionLabel.class, l -> true));
        // The integer division copies the pixel the event is sent at. For example, a width of 801
        // gives x = 200, so the expected frequency is 1525 + 50 * 200 / 801 MHz.
        double expectedMhz = 1525 + 50.0 * (grid.getWidth() / 4) / grid.getWidth();
        // " MHz" and thousands separators are removed before parsing the readout.
        assertEquals(expectedMhz, Double.parseDouble(onEdt(frequency::getText).replace(" MHz", "").replace(",", "")), 1e-6);
        double expectedDbm = refLevel.getValue() - 10 * dbPerDiv.getValue() * (grid.getHeight() / 2) / grid.getHeight();
        // The power readout is taken to be the second child of the frequency label's parent.
        String power = onEdt(() -> ((JLabel) frequency.getParent().getComponent(1)).getText());
        assertEquals(expectedDbm, Double.parseDouble(power.replace(" dBm", "")), 0.01);

        onEdt(() -> {
            mouse(grid, MouseEvent.MOUSE_EXITED, 0, 0);
            return null;
        });
        // On exit the readout is set to a single space rather than emptied.
        assertEquals(" ", onEdt(frequency::getText));
    }

    @Test
    void overRangeIconShowsFromFivePercentOfTheSamples() throws Exception {
        // 50 of 1001 samples are just under 5 %, 51 just over.
        _card.setOverRangeSamples(50);
        // Waits until a trace carrying the new count has arrived, so the icon check is made
        // against that trace and not an older one.
        awaitTraceOverRange(50);
        assertNull(onEdt(() -> tooltipLabel("Over Range exceeded")));
        _card.setOverRangeSamples(51);
        awaitTraceOverRange(51);
        assertEquals("Over Range exceeded: # Over Range Samples = 51, Total Samples = " + CardStandIn.SPECTRUM_POINTS,
            onEdt(() -> tooltipLabel("Over Range exceeded").getToolTipText()));
        // Resets the count to zero so other tests see no over-range icon.
        _card.setOverRangeSamples(0);
        awaitTraceOverRange(0);
        assertNull(onEdt(() -> tooltipLabel("Over Range exceeded")));
    }

    @Test
    void lostCardShowsTheRedBallAndTheTimeoutIconUntilItIsBack() throws Exception {
        int port = _card.getPort();
        // Lost while the sweep waits for data (not while it configures the card, which waits longer).
        Trace before = _model.getTraceModel().getActiveTraceModel().getTrace();
        // A changed trace reference means a sweep has just finished, so the next one is waiting
        // for data.
        await(() -> _model.getTraceModel().getActiveTraceModel().getTrace() != before ? Boolean.TRUE : null);
        _card.close();
        await(() -> onEdt(() -> ball("red")) ? Boolean.TRUE : null);
        await(() -> onEdt(() -> tooltipLabel("Last trace acquisition timed out")));
        _card = new CardStandIn(port);
        _card.start();
        await(() -> onEdt(() -> ball("green")) ? Boolean.TRUE : null);
        Trace lost = _model.getTraceModel().getActiveTraceModel().getTrace();
        // The timeout icon is only checked for removal after a trace arrives from the new card.
        await(() -> _model.getTraceModel().getActiveTraceModel().getTrace() != lost ? Boolean.TRUE : null);
        await(() -> onEdt(() -> tooltipLabel("Last trace acquisition timed out") == null) ? Boolean.TRUE : null);
    }

    @Test
    void lockedOutViewFollowsTheLockHoldersSweep() throws Exception {
        // Held locally because this is the card whose lock the test sets and releases.
        CardStandIn card = _card;
        // Our own sweep is elsewhere; the lock holder sweeps 1550 MHz +/- 25 MHz.
        enter(_window, FrequencyMenuListBuilder.CENTER_FREQUENCY, "1000", null);
        // Our own sweep is moved to 1000 MHz so that a 1550 MHz centre can only come from the lock
        // holder.
        await(() -> centreMhz() == 1000 ? Boolean.TRUE : null);

        card.setLockedBy("127.0.0.2");
        // The lock holder's address shows up in a tooltip.
        await(() -> onEdt(() -> tooltipLabel("127.0.0.2")));
        // The preset button is found by its product-specific text and must be disabled while
        // locked out.
        AbstractButton preset = onEdt(() -> find(_panel, AbstractButton.class, b -> CurrentProduct.instance().getPreset().equals(b.getText())));
        assertFalse(onEdt(preset::isEnabled));
        await(() -> centreMhz() == 1550 ? Boolean.TRUE : null);
        awaitLabel(t -> t.equals("Center: 1550 MHz"));
        int traceRgb = _model.getTraceModel().getActiveTraceModel().getColor().getRGB();
        // More than 100 pixels in the active trace's colour shows the lock holder's trace is being
        // drawn.
        assertTrue(gridPixels(_window, new java.awt.Color(traceRgb)) > 100);
        // The locked-out labels open no editor.
        onEdt(() -> {
            mouse(label(t -> t.startsWith("Span:")), MouseEvent.MOUSE_CLICKED, 1, 1);
            return null;
        });
        // Both kinds of editor are checked by editorShowing, so neither may be showing.
        assertFalse(onEdt(() -> editorShowing(SpanMenuListBuilder.SPAN)));

        // Released, the view is ours again and goes on from the lock holder's sweep.
        card.setLockedBy(null);
        await(() -> onEdt(() -> preset.isEnabled() && tooltipLabel("127.0.0.2") == null) ? Boolean.TRUE : null);
        Trace last = _model.getTraceModel().getActiveTraceModel().getTrace();
        // Waiting for a new trace confirms sweeping resumed after the release.
        await(() -> _model.getTraceModel().getActiveTraceModel().getTrace() != last ? Boolean.TRUE : null);
        // The centre is put back to 1550 MHz because other tests expect that sweep.
        enter(_window, FrequencyMenuListBuilder.CENTER_FREQUENCY, "1550", null);
        await(() -> centreMhz() == 1550 ? Boolean.TRUE : null);
    }

    @Test
    void clickingALabelOnThePlotOpensItsEditor() throws Exception {
        assertOpens(t -> t.startsWith("Center:"), FrequencyMenuListBuilder.CENTER_FREQUENCY);
        assertOpens(t -> t.startsWith("Stop:"), FrequencyMenuListBuilder.STOP_FREQUENCY);
        assertOpens(t -> t.startsWith("Span:"), SpanMenuListBuilder.SPAN);
        assertOpens(t -> t.startsWith("RBW:"), BandwidthMenuListBuilder.RBW);
        assertOpens(t -> t.startsWith("# Averages:"), BandwidthMenuListBuilder.AVERAGE);
        assertOpens(t -> t.equals("Ref. Lvl."), AmplitudeMenuListBuilder.REFERENCE_LEVEL);
        assertOpens(t -> t.endsWith(" dB/div"), AmplitudeMenuListBuilder.SCALE_PER_DIV);
        // The reference label reads "Internal", and clicking it opens the reference-select editor.
        assertOpens(t -> t.equals("Internal"), SystemMenuListBuilder.REFERENCE_SELECT);
        // The connection ball opens the connection timeout.
        onEdt(() -> {
            // The connection ball is matched by "bullet_ball" in its icon description, whatever
            // its colour.
            mouse(find(_panel.getScreenPanel(), JLabel.class, l -> l.getIcon() instanceof ImageIcon
                && String.valueOf(((ImageIcon) l.getIcon()).getDescription()).contains("bullet_ball")), MouseEvent.MOUSE_CLICKED, 1, 1);
            return null;
        });
        assertTrue(onEdt(() -> editorShowing(SystemMenuListBuilder.CONNECTION_TIMEOUT)));

        // A marker's line in the legend opens the Markers menu.
        pick(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_STYLE, style -> style == MarkerStyle.NORMAL);
        ShortCutMenuLabel legend = await(() -> onEdt(() -> find(_panel.getScreenPanel(), ShortCutMenuLabel.class, Component::isShowing)));
        onEdt(() -> {
            mouse(legend, MouseEvent.MOUSE_CLICKED, 1, 1);
            return null;
        });
        assertTrue(onEdt(() -> _panel.getMenuModel().getMenuItemPanel(MarkerMenuListBuilder.MARKER_1).isShowing()));
        // Marker 1 is turned off and edit mode stopped so that later tests start with no marker
        // and no open editor.
        pick(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_STYLE, style -> style == MarkerStyle.OFF);
        onEdt(() -> {
            _panel.stopEditMode();
            return null;
        });
    }

    private void assertOpens(Predicate<String> text, MenuKey key) throws Exception {
        onEdt(() -> {
            // Leaving edit mode first closes the previous editor, so the check afterwards reflects
            // only this click.
            _panel.stopEditMode();
            mouse(label(text), MouseEvent.MOUSE_CLICKED, 1, 1);
            return null;
        });
        // The key's display text serves as the failure message.
        assertTrue(onEdt(() -> _panel.getMenuModel().getMenuItemPanel(key).isShowing() && editorShowing(key)), key.getDisplay());
    }

    /**
     * A menu item is edited either in its own inline edit panel or through an EditAction's display
     * panel. The first is used when the item has one.
     */
    private boolean editorShowing(MenuKey key) {
        MenuItemPanel itemPanel = _panel.getMenuModel().getMenuItemPanel(key);
        if (itemPanel.getMenuItemEditPanel() != null) {
            return itemPanel.getMenuItemEditPanel().isShowing();
        }
        return ((EditAction) itemPanel.getMenuItemButton().getAction()).getDisplayPanel().isShowing();
    }

    private double centreMhz() {
        Trace trace = _model.getTraceModel().getActiveTraceModel().getTrace();
        // Rounds to whole MHz, so exact comparisons with 1000 or 1550 work. With no trace yet it
        // returns 0, which never matches.
        return trace == null ? 0 : Math.round(trace.getCenterFrequencyCopy().getValueHz() / 1e6);
    }

    private void awaitTraceOverRange(long samples) throws Exception {
        // Returns null until the active trace has exactly the given count, so await keeps polling.
        await(() -> {
            Trace trace = _model.getTraceModel().getActiveTraceModel().getTrace();
            return trace != null && trace.getOverrangeSamples() == samples ? Boolean.TRUE : null;
        });
    }

    /** The plot's label whose text passes the test, or null (on the EDT). */
    private JLabel label(Predicate<String> text) {
        return find(_panel.getScreenPanel(), JLabel.class, l -> l.getText() != null && text.test(l.getText()));
    }

    private void awaitLabel(Predicate<String> text) throws Exception {
        // Each poll searches on the EDT and returns the label, or null to keep waiting.
        await(() -> onEdt(() -> label(text)));
    }

    /**
     * Returns the first label whose tooltip contains the text, or null, which the tests use to
     * mean "icon not shown".
     */
    private JLabel tooltipLabel(String tooltipPart) {
        return find(_panel.getScreenPanel(), JLabel.class, l -> l.getToolTipText() != null && l.getToolTipText().contains(tooltipPart));
    }

    private boolean ball(String colour) {
        // Matches the icon's file by the end of its description. String.valueOf turns a null
        // description into "null" instead of throwing.
        return find(_panel.getScreenPanel(), JLabel.class, l -> l.getIcon() instanceof ImageIcon
            && String.valueOf(((ImageIcon) l.getIcon()).getDescription()).endsWith("bullet_ball_glass_" + colour + ".png")) != null;
    }

    private static void mouse(Component component, int id, int x, int y) {
        // dispatchEvent delivers the event straight to the component, with no modifiers, a click
        // count of 1 and no popup trigger.
        component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), 0, x, y, 1, false));
    }
}
