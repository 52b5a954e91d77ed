package com.pellevex.decimator.view.menu.span;

import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.view.menu.MenuUserClicks.buttonText;
import static com.pellevex.decimator.view.menu.MenuUserClicks.choose;
import static com.pellevex.decimator.view.menu.MenuUserClicks.click;
import static com.pellevex.decimator.view.menu.MenuUserClicks.enter;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Span menu against the card stand-in: each item's span reaches the card and the menu. */
@Timeout(60)
class SpanMenuTest extends AbstractWindowTest {

    /** Waits until the card's reply puts the frequency into the actual settings. */
    private void awaitActual(SettingKey key, double hz) throws Exception {
        // Polls until the card's reply lands within 1 Hz, since the values are doubles.
        await(() -> Math.abs(((Frequency) _window.model().getActualSettings().getSetting(key)).getValueHz() - hz) < 1 ? Boolean.TRUE : null);
    }

    @Test
    void spanFullMinAndQuickSpanReachTheCard() throws Exception {
        enter(_window, SpanMenuListBuilder.SPAN, "2", FrequencyUnit.MHZ);
        awaitActual(SettingKey.SPAN, 2e6);
        assertTrue(buttonText(_window, SpanMenuListBuilder.SPAN).contains("2 MHz"));

        // Full span: the card's whole centre-frequency range, centred in it.
        click(_window, SpanMenuListBuilder.FULL_SPAN);
        // Full span 1200 MHz at centre 1550 MHz covers 950 to 2150 MHz.
        awaitActual(SettingKey.SPAN, 1200e6);
        awaitActual(SettingKey.CENTER_FREQUENCY, 1550e6);

        click(_window, SpanMenuListBuilder.MIN_SPAN);
        // The smallest span the menu offers is 16 kHz.
        awaitActual(SettingKey.SPAN, 16e3);

        // Quick span items are picked by their text.
        choose(_window, SpanMenuListBuilder.QUICK_SPAN, "10 MHz");
        awaitActual(SettingKey.SPAN, 10e6);
        assertTrue(buttonText(_window, SpanMenuListBuilder.SPAN).contains("10 MHz"));
    }
}
