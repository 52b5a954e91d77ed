package com.pellevex.decimator.view.menu.frequency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.buttonText;
import static com.pellevex.decimator.view.menu.MenuUserClicks.choose;
import static com.pellevex.decimator.view.menu.MenuUserClicks.click;
import static com.pellevex.decimator.view.menu.MenuUserClicks.drag;
import static com.pellevex.decimator.view.menu.MenuUserClicks.enter;
import static com.pellevex.decimator.view.menu.MenuUserClicks.gridPixels;
import static com.pellevex.decimator.view.menu.MenuUserClicks.pickColor;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.model.frequencyline.FrequencyLineCfg;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.view.screen.GridPanel;

import java.awt.Color;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Frequency menu against the card stand-in. */
@Timeout(60)
class FrequencyMenuTest extends AbstractWindowTest {

    /**
     * Reads the value the card reported back; the cast requires the setting under key to be a
     * Frequency.
     */
    private double actualHz(SettingKey key) {
        return ((Frequency) _window.model().getActualSettings().getSetting(key)).getValueHz();
    }

    /**
     * Reads the value requested through the menu, which is in place before any reply from the
     * card.
     */
    private double desiredHz(SettingKey key) {
        return ((Frequency) _window.model().getDesiredSettings().getSetting(key)).getValueHz();
    }

    /** Waits until the card's reply puts the value into the actual settings. */
    private void awaitActual(SettingKey key, double hz) throws Exception {
        // The 1 Hz window absorbs floating-point rounding between the value entered and the value
        // reported.
        await(() -> Math.abs(actualHz(key) - hz) < 1 ? Boolean.TRUE : null);
    }

    @Test
    void centerStartAndStopReachTheCard() throws Exception {
        enter(_window, FrequencyMenuListBuilder.CENTER_FREQUENCY, "1210", FrequencyUnit.MHZ);
        awaitActual(SettingKey.CENTER_FREQUENCY, 1210e6);
        assertTrue(buttonText(_window, FrequencyMenuListBuilder.CENTER_FREQUENCY).contains("1210 MHz"));
        // The span is read only after the centre has been confirmed, so the stop computed below is
        // based on the settled sweep.
        double span = desiredHz(SettingKey.SPAN);

        // A new start keeps the stop: the span and centre follow.
        double stop = 1210e6 + span / 2;
        enter(_window, FrequencyMenuListBuilder.START_FREQUENCY, "1200", FrequencyUnit.MHZ);
        awaitActual(SettingKey.SPAN, stop - 1200e6);
        awaitActual(SettingKey.CENTER_FREQUENCY, (stop + 1200e6) / 2);

        // A new stop keeps the start.
        enter(_window, FrequencyMenuListBuilder.STOP_FREQUENCY, "1220", FrequencyUnit.MHZ);
        // A start of 1200 and a stop of 1220 give a 20 MHz span centred on 1210 MHz.
        awaitActual(SettingKey.SPAN, 20e6);
        awaitActual(SettingKey.CENTER_FREQUENCY, 1210e6);
        assertTrue(buttonText(_window, FrequencyMenuListBuilder.START_FREQUENCY).contains("1200 MHz"));
    }

    /** Centre and line frequencies are clamped to the card's centre-frequency limits. */
    @Test
    void frequenciesAreClampedToTheCardsLimits() throws Exception {
        enter(_window, FrequencyMenuListBuilder.CENTER_FREQUENCY, "3", FrequencyUnit.GHZ);
        // 3 GHz lies above the upper limit and comes back as 2150 MHz. 500 MHz lies below the
        // lower limit and comes back as 950 MHz.
        awaitActual(SettingKey.CENTER_FREQUENCY, 2150e6);
        enter(_window, FrequencyMenuListBuilder.CENTER_FREQUENCY, "500", FrequencyUnit.MHZ);
        awaitActual(SettingKey.CENTER_FREQUENCY, 950e6);

        FrequencyLineCfg line = _window.model().getFrequencyLineModel().getFrequencyLine2Cfg();
        enter(_window, FrequencyMenuListBuilder.LINE2_FREQUENCY_FREQUENCY, "5", FrequencyUnit.GHZ);
        // No await here: the line frequency is clamped as soon as it is entered, with 5 GHz
        // becoming 2150 MHz.
        assertEquals(2150e6, line.getFrequency().getValueHz(), 1);
    }

    @Test
    void frequencyLineIsShownEditedAndDragged() throws Exception {
        enter(_window, FrequencyMenuListBuilder.CENTER_FREQUENCY, "1000", FrequencyUnit.MHZ);
        awaitActual(SettingKey.CENTER_FREQUENCY, 1000e6);
        // A centre of 1000 and a stop of 1010 set a 20 MHz span, so the plot runs from 990 to 1010
        // MHz.
        enter(_window, FrequencyMenuListBuilder.STOP_FREQUENCY, "1010", FrequencyUnit.MHZ);
        awaitActual(SettingKey.SPAN, 20e6);
        FrequencyLineCfg line = _window.model().getFrequencyLineModel().getFrequencyLine1Cfg();

        // Opening Line 1 shows the hidden line, moved into view a quarter across the span.
        click(_window, FrequencyMenuListBuilder.LINE1_FREQUENCY_BUTTON);
        assertEquals(TraceVisibility.SHOW, line.getVisible());
        // A quarter of the way across 990–1010 MHz is 990 + 0.25 × 20 = 995 MHz.
        assertEquals(995e6, line.getFrequency().getValueHz(), 1);

        enter(_window, FrequencyMenuListBuilder.LINE1_FREQUENCY_FREQUENCY, "1001", FrequencyUnit.MHZ);
        assertEquals(1001e6, line.getFrequency().getValueHz(), 1);
        assertTrue(buttonText(_window, FrequencyMenuListBuilder.LINE1_FREQUENCY_FREQUENCY).contains("1001 MHz"));

        // The line is drawn in the colour picked, wider for a thicker line.
        Color magenta = new Color(255, 0, 254);
        pickColor(_window, FrequencyMenuListBuilder.LINE1_FREQUENCY_COLOR, magenta);
        // The pixel count of the thin line is the baseline that the thickness-three line must
        // exceed.
        int thinPixels = gridPixels(_window, magenta);
        assertTrue(thinPixels > 0);
        choose(_window, FrequencyMenuListBuilder.LINE1_FREQUENCY_THICKNESS, TraceThickness.THREE);
        assertTrue(gridPixels(_window, magenta) > thinPixels);

        // Dragging the line on the plot moves it to the frequency under the mouse: 3/4 across is 1005 MHz.
        GridPanel grid = _window.panel().getScreenPanel().getLayeredGridPanel().getGridPanel();
        onEdt(() -> {
            // The drag starts at 55% of the width, where the line sits (990 + 0.55 × 20 = 1001
            // MHz), and ends at 75%, which is 1005 MHz.
            int x = (int) Math.round(0.55 * grid.getWidth()), to = (int) Math.round(0.75 * grid.getWidth());
            drag(grid, x, 10, to, 10);
            return null;
        });
        // The tolerance is one pixel's worth of frequency: the 20 MHz span divided by the grid
        // width in pixels.
        assertEquals(1005e6, line.getFrequency().getValueHz(), 20e6 / grid.getWidth());

        choose(_window, FrequencyMenuListBuilder.LINE1_FREQUENCY_VISIBLE, TraceVisibility.HIDE);
        // A hidden line must leave no pixels of its colour on the grid.
        assertEquals(0, gridPixels(_window, magenta));
    }
}
