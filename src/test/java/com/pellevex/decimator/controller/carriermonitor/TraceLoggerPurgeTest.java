/*
 * Checks when old day folders under a log directory are purged and which ones. The test creates
 * dated folders and moves the default time zone so that the local time is half past noon or half
 * past midnight. At half past noon a lifespan of 2 removes nothing, and at half past midnight a
 * lifespan of 0 keeps everything. A lifespan of 2 at half past midnight removes the folders 3 and
 * 10 days old and keeps the two newest day folders, their contents and the non-date folder.
 */
package com.pellevex.decimator.controller.carriermonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The purge of old day folders under the log directory, which the player runs after each pass. */
class TraceLoggerPurgeTest {

    private static final long HOUR_MS = 3600000L;
    private static final long DAY_MS = 24 * HOUR_MS;

    @TempDir
    Path _dir;

    /**
     * The zone in effect when the test instance is made is put back after each test, because
     * setZoneWhereItIsNow changes the default for the whole JVM.
     */
    private final TimeZone _zone = TimeZone.getDefault();

    @AfterEach
    void restoreZone() {
        TimeZone.setDefault(_zone);
    }

    @Test
    void inTheHourAfterMidnightDayFoldersOlderThanTheLifespanArePurged() throws Exception {
        long now = System.currentTimeMillis();
        TreeSet<String> days = new TreeSet<String>();
        // Creates folders for today and for 2, 3 and 10 days ago, each holding a nested A/trace
        // folder; together with the non-date folder "other" that makes five entries.
        for (int age : new int[] {0, 2, 3, 10}) {
            String day = TraceLogger.YEAR_MONTH_DAY_FORMATTER.format(new Date(now - age * DAY_MS));
            days.add(day);
            Files.createDirectories(_dir.resolve(day).resolve("A/trace"));
        }
        Files.createDirectories(_dir.resolve("other"));
        CarrierMonitorModel cm = new CarrierMonitorModel();
        cm.setLogDirectory(_dir.toString());

        cm.setLogFileLifespan(2);
        setZoneWhereItIsNow(12);
        TraceLogger.purgeLogFileDirectoryForOldLogFiles(cm);
        assertEquals(5, _dir.toFile().list().length);

        // A lifespan of 0 keeps everything.
        setZoneWhereItIsNow(0);
        cm.setLogFileLifespan(0);
        TraceLogger.purgeLogFileDirectoryForOldLogFiles(cm);
        assertEquals(5, _dir.toFile().list().length);

        cm.setLogFileLifespan(2);
        TraceLogger.purgeLogFileDirectoryForOldLogFiles(cm);
        // days.last() is today's folder and the one before it is the 2-day-old folder, which
        // relies on the formatted names sorting by date.
        TreeSet<String> kept = new TreeSet<String>(Arrays.asList(days.last(), days.headSet(days.last()).last(), "other"));
        assertEquals(kept, new TreeSet<String>(Arrays.asList(_dir.toFile().list())));
        assertEquals(true, new File(_dir.toFile(), days.last() + "/A/trace").isDirectory());
    }

    /** Makes the default time zone one where it is now half past the given hour. */
    private static void setZoneWhereItIsNow(int hour) {
        // Offset that turns the milliseconds since UTC midnight into local hour:30, folded into
        // -12 to +12 hours. At 09:00 UTC with hour 0: 0 + 1800000 - 32400000 = -30600000, and
        // floorMod gives 55800000 (15.5 h). That is over half a day, so the zone gets -30600000
        // ms, UTC-8:30, where the local time is 00:30.
        long offset = Math.floorMod(hour * HOUR_MS + HOUR_MS / 2 - System.currentTimeMillis() % DAY_MS, DAY_MS);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY_MS / 2 ? offset - DAY_MS : offset), "Test"));
    }
}
