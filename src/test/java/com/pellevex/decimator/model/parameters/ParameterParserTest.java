package com.pellevex.decimator.model.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import org.junit.jupiter.api.Test;

class ParameterParserTest {

    @Test
    void queryStringBecomesSettingsAndSkipsBadTokens() {
        // A token with no '=' is skipped, and the tokens after it still apply.
        Settings settings = ParameterParser.parse("http://127.0.0.1/decimator/?frequency=1200&bogus&span=50");

        CenterFrequency centre = (CenterFrequency) settings.getSetting(SettingKey.CENTER_FREQUENCY);
        Span span = (Span) settings.getSetting(SettingKey.SPAN);
        // Bare numbers read as MHz for frequency and kHz for span: 1200 gives 1.2 GHz, 50 gives 50
        // kHz.
        assertEquals(1200e6, centre.getValueHz(), 1);
        assertEquals(50e3, span.getValueHz(), 1);
    }
}
