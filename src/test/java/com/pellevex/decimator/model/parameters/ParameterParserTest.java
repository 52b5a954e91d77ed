/*
 * Two tests of ParameterParser.parse on a full URL. The first checks that the query parameters
 * become typed settings and that a malformed token does not stop the parse. The second captures
 * the parser's log records to check the message it logs for a value that is not allowed.
 */
package com.pellevex.decimator.model.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class ParameterParserTest {

    @Test
    void queryStringBecomesSettingsAndSkipsBadTokens() {
        // The bare token "bogus" has no "=" and sits between two valid pairs, so the span after it
        // being set shows parsing carries on past it.
        Settings settings = ParameterParser.parse("http://127.0.0.1/decimator/?frequency=1200&bogus&span=50");

        CenterFrequency centre = (CenterFrequency) settings.getSetting(SettingKey.CENTER_FREQUENCY);
        Span span = (Span) settings.getSetting(SettingKey.SPAN);
        // frequency=1200 must come back as 1200e6 Hz, so the query value is read in MHz. The 1 Hz
        // delta absorbs floating-point rounding.
        assertEquals(1200e6, centre.getValueHz(), 1);
        // span=50 must come back as 50e3 Hz, so span is read in kHz.
        assertEquals(50e3, span.getValueHz(), 1);
    }

    @Test
    void aBadReferenceSelectIsReportedUnderItsOwnKey() {
        List<String> messages = new ArrayList<String>();
        // Fetching the logger by the parser's class name only captures anything if the parser logs
        // through that same named logger.
        Logger logger = Logger.getLogger(ParameterParser.class.getName());
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler must be attached before parse runs. The finally block detaches it so later
        // tests do not feed this list.
        logger.addHandler(handler);
        try {
            ParameterParser.parse("http://127.0.0.1/decimator/?referenceselect=sideways");
        } finally {
            logger.removeHandler(handler);
        }

        // getMessage returns the raw message, so the parser must build this whole text itself: the
        // bad value, the key and the bracketed allowed values.
        assertTrue(messages.contains("Invalid sideways for referenceselect=[[External][Internal][Auto]]"), messages.toString());
    }
}
