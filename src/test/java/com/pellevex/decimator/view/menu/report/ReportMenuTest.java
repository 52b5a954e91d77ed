package com.pellevex.decimator.view.menu.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.answer;
import static com.pellevex.decimator.view.menu.MenuUserClicks.chooseFile;
import static com.pellevex.decimator.view.menu.MenuUserClicks.displayMenu;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.menu.marker.MarkerStyleEditPanel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The Report menu against the card stand-in: all traces to CSV, and the HTML report folder. */
@Timeout(60)
class ReportMenuTest extends AbstractWindowTest {

    /**
     * A fresh folder per test, so files from earlier runs cannot satisfy the waits.
     */
    @TempDir
    Path _dir;

    @BeforeAll
    void start() throws Exception {
        displayMenu(_window, ReportMenuListBuilder.REPORT_BUTTON);
    }

    /** One row per frequency of any trace, one column per trace; a trace without the frequency leaves its cell blank. */
    @Test
    void allTracesToCsv() throws Exception {
        float[] powers = {-80.5f, -60.25f, -40f};
        // Three points over 2 MHz around 1210 MHz land at 1209, 1210 and 1211 MHz.
        Trace memory = new Trace(powers, powers.length, 0, new CenterFrequency(1210, FrequencyUnit.MHZ),
                new Span(2, FrequencyUnit.MHZ), new Rbw(1, FrequencyUnit.KHZ), null);
        onEdt(() -> {
            // Stored with its settings, as the Trace menu's capture stores it.
            _window.model().getTraceModel().getTraceMemoryModel(1).setSettings(new Settings(_window.model().getDesiredSettings()));
            _window.model().getTraceModel().getTraceMemoryModel(1).setTrace(memory);
            return null;
        });
        // Given without extension, the file is expected as traces.csv.
        chooseFile(_window, ReportMenuListBuilder.CSV, _dir.resolve("traces").toFile());
        File csv = _dir.resolve("traces.csv").toFile();
        List<String> rows = await(() -> {
            List<String> lines = csv.exists() ? Files.readAllLines(csv.toPath()) : null;
            return lines != null && lines.size() == CardStandIn.SPECTRUM_POINTS + powers.length ? lines : null;
        });
        // Ascending frequency: the memory trace at 1209-1211 MHz, then the live sweep around 1550 MHz.
        assertEquals("1.209E9,,-80.50", rows.get(0));
        // Columns: frequency, live sweep, memory trace; a blank cell where a trace has no point,
        // powers to two decimals.
        assertEquals("1.211E9,,-40.00", rows.get(2));
        // A live sweep row carries its power and leaves the memory cell blank.
        assertTrue(rows.get(3).matches("1\\.5[0-9]*E9,-?[0-9]+\\.[0-9]{2},"), rows.get(3));
    }

    @Test
    void htmlReportFolderWithScreenLogoAndMarkers() throws Exception {
        DecimatorModel model = _window.model();
        onEdt(() -> {
            // Style set on marker index 2, which the report is expected to write as marker3.png.
            MarkerStyleEditPanel.setMarkerStyle(model, MarkerStyle.NORMAL, 2);
            return null;
        });
        File folder = _dir.resolve("report").toFile();
        chooseFile(_window, ReportMenuListBuilder.HTML, folder);
        File html = new File(folder, "report.html");
        // Once saved, the report offers to display itself; declining closes that modal dialog, which
        // would otherwise hold a later file chooser's save until it is answered.
        answer("Cancel");
        // Length above 0 also waits out a file that exists but is still empty.
        String text = await(() -> html.length() > 0 ? new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8) : null);
        assertTrue(text.contains("<img src=\"screen.png\"") && text.contains("<img src=\"corporateLogo.png\""), text);
        assertTrue(text.contains(">Markers</th>") && text.contains("<img src=\"marker3.png\"></td>"), text);
        // The screenshot keeps the screen panel's width.
        assertEquals(_window.panel().getScreenPanel().getWidth(), ImageIO.read(new File(folder, "screen.png")).getWidth());
        assertTrue(new File(folder, "corporateLogo.png").length() > 0);
        assertTrue(ImageIO.read(new File(folder, "marker3.png")).getWidth() > 0);
    }
}
