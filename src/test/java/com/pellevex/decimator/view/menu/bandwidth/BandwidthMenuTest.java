/*
 * Tests the Bandwidth menu: RBW entry and mode, auto RBW following span and ratio, and which of
 * averages or VBW can be entered under each VBW mode. Entries go through MenuUserClicks, and
 * results are awaited in the actual settings or the CardStandIn, since they appear only after the
 * card replies. Button texts confirm what the menu shows.
 */
package com.pellevex.decimator.view.menu.bandwidth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.buttonText;
import static com.pellevex.decimator.view.menu.MenuUserClicks.choose;
import static com.pellevex.decimator.view.menu.MenuUserClicks.enter;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.model.settings.Ratio;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.VbwMode;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.menu.span.SpanMenuListBuilder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Bandwidth menu against the card stand-in. */
@Timeout(60)
class BandwidthMenuTest extends AbstractWindowTest {

    /**
     * Reads a frequency in hertz from the actual settings, which hold what the card last reported.
     */
    private double hz(SettingKey key) {
        return ((Frequency) _window.model().getActualSettings().getSetting(key)).getValueHz();
    }

    /** Waits until the card's reply puts the frequency into the actual settings. */
    private void awaitActual(SettingKey key, double hz) throws Exception {
        // Allows a millihertz of difference for the floating-point unit conversion.
        await(() -> Math.abs(hz(key) - hz) < 1e-3 ? Boolean.TRUE : null);
    }

    @Test
    void rbwEntrySwitchesToManualAndAutoModeTakesItFromTheSpan() throws Exception {
        enter(_window, BandwidthMenuListBuilder.RBW, "30", FrequencyUnit.KHZ);
        awaitActual(SettingKey.RBW, 30e3);
        // A typed RBW switches the desired RBW mode to manual.
        assertEquals(RbwMode.MANUAL, _window.model().getDesiredSettings().getSetting(SettingKey.RBW_MODE));
        assertTrue(buttonText(_window, BandwidthMenuListBuilder.RBW).contains("30 kHz"));
        assertTrue(buttonText(_window, BandwidthMenuListBuilder.RBW_MODE).contains("Manual"));

        // Outside 1 Hz .. 15 MHz the entry is refused and nothing is sent.
        enter(_window, BandwidthMenuListBuilder.RBW, "20", FrequencyUnit.MHZ);
        // A refused entry sends nothing to await, so a short pause gives any reply time to arrive
        // before checking the RBW is still 30 kHz.
        Thread.sleep(300);
        assertEquals(30e3, hz(SettingKey.RBW));

        choose(_window, BandwidthMenuListBuilder.RBW_MODE, RbwMode.AUTO);
        double span = hz(SettingKey.SPAN);
        int ratio = ((Ratio) _window.model().getDesiredSettings().getSetting(SettingKey.RATIO)).getValue();
        // In auto mode the RBW is the span divided by the desired ratio, both read here.
        awaitActual(SettingKey.RBW, span / ratio);
    }

    /** In auto RBW mode the RBW is span / ratio, after a new ratio and after a new span; manual keeps it. */
    @Test
    void autoRbwFollowsSpanAndRatio() throws Exception {
        choose(_window, BandwidthMenuListBuilder.RBW_MODE, RbwMode.AUTO);
        enter(_window, BandwidthMenuListBuilder.RATIO, "200", null);
        enter(_window, SpanMenuListBuilder.SPAN, "4", FrequencyUnit.MHZ);
        // 4 MHz / 200 = 20 kHz.
        awaitActual(SettingKey.RBW, 20e3);
        enter(_window, BandwidthMenuListBuilder.RATIO, "400", null);
        // Same span, ratio 400: 4 MHz / 400 = 10 kHz.
        awaitActual(SettingKey.RBW, 10e3);

        choose(_window, BandwidthMenuListBuilder.RBW_MODE, RbwMode.MANUAL);
        enter(_window, SpanMenuListBuilder.SPAN, "8", FrequencyUnit.MHZ);
        // Waiting for the new span makes sure the change has been applied before the RBW is
        // checked.
        awaitActual(SettingKey.SPAN, 8e6);
        // Manual mode keeps 10 kHz although the span doubled to 8 MHz.
        assertEquals(10e3, hz(SettingKey.RBW));
    }

    @Test
    void averagesOrVbwByVbwMode() throws Exception {
        choose(_window, BandwidthMenuListBuilder.VBW_MODE, VbwMode.AVERAGES);
        enter(_window, BandwidthMenuListBuilder.AVERAGE, "20", null);
        assertTrue(buttonText(_window, BandwidthMenuListBuilder.AVERAGE).contains("center>20</p>"));
        // The averages count is read from the CardStandIn, so the value has reached the card.
        await(() -> _window.card.getNumAverages() == 20 ? Boolean.TRUE : null);

        choose(_window, BandwidthMenuListBuilder.VBW_MODE, VbwMode.VBW);
        // In VBW mode the averages item is disabled and the VBW item enabled; both are read on the
        // event thread.
        assertFalse(onEdt(() -> _window.panel().getMenuModel().getMenuItemButton(BandwidthMenuListBuilder.AVERAGE).isEnabled()));
        assertTrue(onEdt(() -> _window.panel().getMenuModel().getMenuItemButton(BandwidthMenuListBuilder.VBW).isEnabled()));
        enter(_window, BandwidthMenuListBuilder.VBW, "1", FrequencyUnit.KHZ);
        awaitActual(SettingKey.VBW, 1e3);
        assertTrue(buttonText(_window, BandwidthMenuListBuilder.VBW).contains("1 kHz"));
    }
}
