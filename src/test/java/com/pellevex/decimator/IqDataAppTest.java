/*
 * Runs IqDataApp in a child JVM against a CardStandIn and checks what it writes under the history
 * folder. options builds a full command line for two 2500-point samples of one satellite. run
 * starts java with that line in the temporary folder and sends all output to out.txt. The first
 * test checks the exit code, the single dated folder, summary.his, and each sample's .cs, .cs.cfg
 * and .csv files. The second test checks that bad options print the usage and leave nothing but
 * out.txt.
 */
package com.pellevex.decimator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellevex.decimator.cardstandin.CardStandIn;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** IqDataApp as a user runs it: a child JVM against the card stand-in on a free local port. */
@Timeout(120)
class IqDataAppTest {

    /**
     * Points per block; each .cs file holds 8 bytes per point, as two 4-byte floats.
     */
    private static final int POINTS = 2500;

    @TempDir
    Path _dir;

    @Test
    void eachSampleIsWrittenAsCsCfgAndCsvThenTheSummaryAndTheAppExits() throws Exception {
        Path history = _dir.resolve("history");
        try (CardStandIn standIn = new CardStandIn(0)) {
            standIn.start();
            // Asks for one second between the two samples; the app is expected to exit by itself
            // afterwards.
            Process process = run(options(standIn.getPort(), history.toString(), "-TimeSpacingBetweenSamples", "1"));
            // waitFor returns false if the process is still running after 100 s.
            assertTrue(process.waitFor(100, TimeUnit.SECONDS));
            assertEquals(0, process.exitValue());
        }
        // One dated folder, yyyy/MM_Mon/dd/HHmmss, for the whole run.
        List<Path> folders;
        try (Stream<Path> walk = Files.walk(history)) {
            // Collects every folder holding a summary.his; exactly one is expected.
            folders = walk.filter(p -> p.getFileName().toString().equals("summary.his")).map(Path::getParent)
                    .collect(Collectors.toList());
        }
        assertEquals(1, folders.size());
        Path folder = folders.get(0);
        // Four path parts below history, for example yyyy, MM_Mon, dd and HHmmss.
        assertEquals(4, history.relativize(folder).getNameCount());

        List<String> summary = Files.readAllLines(folder.resolve("summary.his"));
        // The first two lines give the satellite name and the sample count, zero-padded to five
        // digits.
        assertEquals(Arrays.asList("Sat:\tSat 7", "Count:\t00002"), summary.subList(0, 2));
        // Six lines in all: two header lines, then a Time line at index 2 + 2·sample and an L Slot
        // line at 3 + 2·sample.
        assertEquals(6, summary.size());
        for (int sample = 0; sample < 2; sample++) {
            assertTrue(summary.get(3 + 2 * sample).startsWith("L Slot:\t200\t"));
            // The Time line's value is the base name shared by that sample's three files.
            String base = summary.get(2 + 2 * sample).substring("Time:\t".length());
            // The stand-in decimates 250 MHz by 128 for a 1 MHz span.
            assertEquals(Arrays.asList("<Complex_Samples>",
                    "   <Version_XML_1_0 Time_Stamp=\"" + base + "\" Frequency_Offset=\"1000000000.000000\" Sample_Rate=\"1953125.000000\"/>",
                    "</Complex_Samples>"), Files.readAllLines(folder.resolve(base + ".cs.cfg")));
            // .cs: little-endian float I, Q per point; .csv: the same points as "I,Q" lines.
            ByteBuffer cs = ByteBuffer.wrap(Files.readAllBytes(folder.resolve(base + ".cs"))).order(ByteOrder.LITTLE_ENDIAN);
            List<String> csv = Files.readAllLines(folder.resolve(base + ".csv"));
            // 2500 points × 8 bytes = 20000 bytes.
            assertEquals(8 * POINTS, cs.capacity());
            assertEquals(POINTS, csv.size());
            for (String line : csv) {
                assertEquals(cs.getFloat() + "," + cs.getFloat(), line);
            }
        }
        try (Stream<Path> files = Files.list(folder)) {
            // Seven files: summary.his, plus .cs, .cs.cfg and .csv for each of the two samples.
            assertEquals(7, files.count());
        }
    }

    @Test
    void aMissingOrUnknownOptionPrintsTheUsageAndWritesNothing() throws Exception {
        // No CardStandIn is started; port 9 only fills the -Port slot.
        List<String> missingHistory = new ArrayList<String>(options(9, "unused", "-SwitchPort", "1"));
        // Removes -HistoryDirectory and the value after it, in place.
        missingHistory.subList(missingHistory.indexOf("-HistoryDirectory"), missingHistory.indexOf("-HistoryDirectory") + 2).clear();
        // This history folder must not be created, which the listing below checks.
        List<String> unknown = options(9, _dir.resolve("history").toString(), "-Bogus", "1");
        for (List<String> args : Arrays.asList(missingHistory, unknown)) {
            Process process = run(args);
            assertTrue(process.waitFor(60, TimeUnit.SECONDS));
            assertTrue(new String(Files.readAllBytes(_dir.resolve("out.txt"))).contains("Expected IQDataApp Command Line is"));
        }
        // Only out.txt may exist, so neither run created a history folder.
        try (Stream<Path> files = Files.list(_dir)) {
            assertEquals(Arrays.asList("out.txt"), files.map(p -> p.getFileName().toString()).collect(Collectors.toList()));
        }
    }

    /**
     * The options every run here shares; the pairs in more go last.
     */
    private static List<String> options(int port, String historyDirectory, String... more) {
        List<String> options = new ArrayList<String>(Arrays.asList("-IpAddress", "127.0.0.1", "-Port", String.valueOf(port),
                "-Satellite", "Sat 7", "-Cf", "1000000000", "-Span", "1000000", "-PointsPerBlock", String.valueOf(POINTS),
                "-NumSamples", "2", "-WriteCsvFiles", "true", "-HistoryDirectory", historyDirectory));
        options.addAll(Arrays.asList(more));
        return options;
    }

    /** java -cp (this classpath) IqDataApp args, in the temporary folder, output to out.txt. */
    private Process run(List<String> args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), IqDataApp.class.getName()));
        command.addAll(args);
        return new ProcessBuilder(command).directory(_dir.toFile()).redirectErrorStream(true)
                .redirectOutput(new File(_dir.toFile(), "out.txt")).start();
    }
}
