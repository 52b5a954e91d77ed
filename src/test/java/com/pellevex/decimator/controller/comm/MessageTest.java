/*
 * Checks the text format of card messages. Fields are the comma-separated part after the colon,
 * lock replies map to unlocked or locked, and configTime is built from a ConfigTime with
 * frequencies in whole hertz.
 */
package com.pellevex.decimator.controller.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pellevex.decimator.controller.ConfigTime;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.PointsPerBlock;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.FrequencyUnit;

import org.junit.jupiter.api.Test;

class MessageTest {

    @Test
    void fieldsFollowTheFirstColonAndLockRepliesParse() {
        // A message with no colon gives no fields at all rather than a single empty one.
        assertArrayEquals(new String[0], Message.parseMessageFields("ping"));
        assertArrayEquals(new String[] {"1001", "0", "4004"}, Message.parseMessageFields("getData:1001,0,4004"));
        assertEquals(Message.LockResponse.UNLOCKED, Message.extractLock("lock:0"));
        assertEquals(Message.LockResponse.LOCKED, Message.extractLock("lock:1,127.0.0.2"));
    }

    @Test
    void buildersPutPlainHertzOnTheWire() {
        ConfigTime config = new ConfigTime(new CenterFrequency(1000, FrequencyUnit.MHZ),
                new Span(2.5, FrequencyUnit.MHZ), 1, new PointsPerBlock(256));

        // 1000 MHz is written as 1000000000 and 2.5 MHz as 2500000, followed by the 1 and then the
        // 256 points per block.
        assertEquals("configTime:1000000000,2500000,1,256", Message.buildConfigTimeMsg(config));
    }
}
