package com.pellevex.decimator.view.menu.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.all;
import static com.pellevex.decimator.view.menu.MenuUserClicks.choose;
import static com.pellevex.decimator.view.menu.MenuUserClicks.chooseFile;
import static com.pellevex.decimator.view.menu.MenuUserClicks.click;
import static com.pellevex.decimator.view.menu.MenuUserClicks.enter;
import static com.pellevex.decimator.view.menu.MenuUserClicks.gridImage;
import static com.pellevex.decimator.view.menu.MenuUserClicks.gridPixels;
import static com.pellevex.decimator.view.menu.MenuUserClicks.pickColor;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.model.settings.AutoYaxis;
import com.pellevex.decimator.model.settings.CrossPolMode;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.trace.AmplitudeRendering;
import com.pellevex.decimator.model.trace.FrequencyRendering;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceMemoryModel;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.amplitude.AmplitudeMenuListBuilder;
import com.pellevex.decimator.view.menu.crosspol.CrossPolMenuListBuilder;
import com.pellevex.decimator.view.menu.frequency.FrequencyMenuListBuilder;
import com.pellevex.decimator.view.menu.span.SpanMenuListBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The Trace menu against the card stand-in. */
@Timeout(60)
class TraceMenuTest extends AbstractWindowTest {

    /**
     * Pixel counts compare exact RGB values, so this colour must not be produced by anything else
     * drawn on the grid, or the counts would include it.
     */
    private static final Color TEST_COLOR = new Color(255, 0, 254);

    /**
     * JUnit creates this directory and injects it, and the CSV export writes into it.
     */
    @TempDir
    Path _dir;

    @BeforeAll
    void start() throws Exception {
        // Auto y-axis is turned off so the reference level stays as entered, which lets the
        // memory-trace test predict how far a trace moves vertically.
        choose(_window, AmplitudeMenuListBuilder.AUTO_YAXIS, new AutoYaxis(false));
        enter(_window, AmplitudeMenuListBuilder.REFERENCE_LEVEL, "0", null);
        // Centre 1550 MHz with span 50 MHz gives a sweep from 1525 to 1575 MHz, which the extent
        // fractions and the CSV's first and last lines rely on.
        enter(_window, FrequencyMenuListBuilder.CENTER_FREQUENCY, "1550", FrequencyUnit.MHZ);
        enter(_window, SpanMenuListBuilder.SPAN, "50", FrequencyUnit.MHZ);
        // await polls until traceAt returns non-null, so no test starts before a trace from this
        // sweep has arrived.
        await(() -> traceAt(1550e6));
    }

    /** The active trace once it is centred on the frequency, else null. */
    private Trace traceAt(double centerHz) {
        // Returns null rather than false so that await keeps polling. A trace is accepted when its
        // centre is within 1 Hz of the one asked for.
        Trace trace = _window.model().getTraceModel().getActiveTraceModel().getTrace();
        return trace != null && Math.abs(trace.getCenterFrequencyCopy().getValueHz() - centerHz) < 1 ? trace : null;
    }

    /** The columns (first, last) and the mean row of the grid's pixels in the colour. */
    private double[] extent(Color color) throws Exception {
        BufferedImage image = gridImage(_window);
        // -1 marks "no pixel seen yet". Because the scan runs column by column, the first hit
        // fixes the leftmost column and the last hit gives the rightmost.
        double first = -1, last = -1, rows = 0, count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    first = first < 0 ? x : first;
                    last = x;
                    rows += y;
                    count++;
                }
            }
        }
        // Columns are given as fractions of the width and the mean row as a fraction of the
        // height. For example, on a 1000-pixel-wide grid with the last hit at x = 799, the second
        // value is 0.799. If no pixel matches, the count is 0 and the mean row comes out as NaN.
        return new double[] {first / image.getWidth(), last / image.getWidth(), rows / count / image.getHeight()};
    }

    @Test
    void activeAndCrossPolTracesColourThicknessAndVisibility() throws Exception {
        pickColor(_window, TraceMenuListBuilder.ACTIVE_COLOR, TEST_COLOR);
        // This baseline count is taken at the default thickness so the thicker line can be
        // compared against it.
        int thin = gridPixels(_window, TEST_COLOR);
        assertTrue(thin > 0);
        // A thicker line covers more pixels of the same colour, so the count must grow.
        choose(_window, TraceMenuListBuilder.ACTIVE_THICKNESS, TraceThickness.THREE);
        assertTrue(gridPixels(_window, TEST_COLOR) > thin);
        choose(_window, TraceMenuListBuilder.ACTIVE_VISIBLE, TraceVisibility.HIDE);
        assertEquals(0, gridPixels(_window, TEST_COLOR));
        choose(_window, TraceMenuListBuilder.ACTIVE_VISIBLE, TraceVisibility.SHOW);
        // The active trace moves off TEST_COLOR so that later counts of that colour cannot include
        // it.
        pickColor(_window, TraceMenuListBuilder.ACTIVE_COLOR, Color.GREEN);
        choose(_window, TraceMenuListBuilder.ACTIVE_THICKNESS, TraceThickness.TWO);

        // The cross-pol trace is drawn in cross-pol mode, in its own colour.
        Color crossPolColor = new Color(1, 255, 254);
        pickColor(_window, TraceMenuListBuilder.CROSS_POL_COLOR, crossPolColor);
        choose(_window, CrossPolMenuListBuilder.CROSS_POL_MODE, new CrossPolMode(true));
        // The cross-pol trace only appears once a sweep in cross-pol mode has been drawn, hence
        // the poll instead of an immediate count.
        await(() -> gridPixels(_window, crossPolColor) > 0 ? Boolean.TRUE : null);
        choose(_window, TraceMenuListBuilder.CROSS_POL_THICKNESS, TraceThickness.FIVE);
        // Thickness is checked in the model here rather than by counting pixels.
        assertEquals(TraceThickness.FIVE, _window.model().getTraceModel().getCrossPolTraceModel().getThickness());
        choose(_window, TraceMenuListBuilder.CROSS_POL_VISIBLE, TraceVisibility.HIDE);
        assertEquals(0, gridPixels(_window, crossPolColor));
        // Cross-pol mode is switched back off so that other tests see only the active and memory
        // traces.
        choose(_window, CrossPolMenuListBuilder.CROSS_POL_MODE, new CrossPolMode(false));
    }

    @Test
    void memoryTraceCapturedDrawnRenderedAndCleared() throws Exception {
        // Each capture key is paired with memory slot i. The check after each click shows the slot
        // holds a trace as soon as the click returns.
        MenuKey[] captures = {TraceMenuListBuilder.STORAGE_TRACE_1_CAPTURE, TraceMenuListBuilder.STORAGE_TRACE_2_CAPTURE,
            TraceMenuListBuilder.STORAGE_TRACE_3_CAPTURE, TraceMenuListBuilder.STORAGE_TRACE_4_CAPTURE};
        for (int i = 0; i < 4; i++) {
            click(_window, captures[i]);
            assertNotNull(_window.model().getTraceModel().getTraceMemoryModel(i).getTrace());
        }
        // Slot 0 is kept so that the clear at the end can be checked on the same model.
        TraceMemoryModel memory = _window.model().getTraceModel().getTraceMemoryModel(0);
        // The active trace, drawn over it, is hidden.
        choose(_window, TraceMenuListBuilder.ACTIVE_VISIBLE, TraceVisibility.HIDE);
        pickColor(_window, TraceMenuListBuilder.STORAGE_TRACE_1_COLOR, TEST_COLOR);
        int thin = gridPixels(_window, TEST_COLOR);
        assertTrue(thin > 0);
        choose(_window, TraceMenuListBuilder.STORAGE_TRACE_1_THICKNESS, TraceThickness.FOUR);
        assertTrue(gridPixels(_window, TEST_COLOR) > thin);

        // Details show the settings it was captured with.
        DisplayPanel details = click(_window, TraceMenuListBuilder.STORAGE_TRACE_1_DETAILS);
        String detailsText = onEdt(() -> all(details, JLabel.class).stream().map(JLabel::getText).reduce("", String::concat));
        assertTrue(detailsText.contains("<td>Center Frequency</td><td>1550.0 MHz</td>"));

        // Centred 10 MHz higher, the memory trace drawn at its own frequencies ends 1/5 short of the right edge;
        // overlaid, it fills the width.
        enter(_window, FrequencyMenuListBuilder.CENTER_FREQUENCY, "1560", FrequencyUnit.MHZ);
        await(() -> traceAt(1560e6));
        // Now the sweep is 1535 to 1585 MHz. The memory trace ends at 1575 MHz, which sits (1575 -
        // 1535) / 50 = 0.8 of the way across.
        assertEquals(0.8, extent(TEST_COLOR)[1], 0.02);
        // Overlay stretches the stored points over the current width, so its last column reaches
        // the right edge.
        choose(_window, TraceMenuListBuilder.STORAGE_TRACE_1_FREQUENCY_RENDERING, FrequencyRendering.OVERLAY);
        assertEquals(1.0, extent(TEST_COLOR)[1], 0.02);

        // A reference level 20 dB higher moves the trace to scale 20 dB down the screen; overlaid, it stays.
        double row = extent(TEST_COLOR)[2];
        enter(_window, AmplitudeMenuListBuilder.REFERENCE_LEVEL, "20", null);
        double dbPerDiv = ((DbPerDiv) _window.model().getDesiredSettings().getSetting(SettingKey.DB_PER_DIV)).getValue();
        // The grid has ten divisions, so a 20 dB change moves the trace 20 / (10 * dbPerDiv) of
        // the height. At 10 dB/div that is 0.2 further down.
        assertEquals(row + 20 / (10 * dbPerDiv), extent(TEST_COLOR)[2], 0.01);
        choose(_window, TraceMenuListBuilder.STORAGE_TRACE_1_AMPLITUDE_RENDERING, AmplitudeRendering.OVERLAY);
        assertEquals(row, extent(TEST_COLOR)[2], 0.01);

        // Hiding and then showing again leaves the trace visible, so the zero count after the
        // clear can only come from the clear itself.
        choose(_window, TraceMenuListBuilder.STORAGE_TRACE_1_VISIBLE, TraceVisibility.HIDE);
        assertEquals(0, gridPixels(_window, TEST_COLOR));
        choose(_window, TraceMenuListBuilder.STORAGE_TRACE_1_VISIBLE, TraceVisibility.SHOW);
        click(_window, TraceMenuListBuilder.STORAGE_TRACE_1_CLEAR);
        assertNull(memory.getTrace());
        assertEquals(0, gridPixels(_window, TEST_COLOR));
        // Active visibility is restored because this test hid it earlier.
        choose(_window, TraceMenuListBuilder.ACTIVE_VISIBLE, TraceVisibility.SHOW);
    }

    /** Export to CSV writes the trace's points, "frequency in Hz,power", to the file chosen. */
    @Test
    void activeTraceExportsToCsv() throws Exception {
        // The name is given without an extension. The export appends ".csv", as the file checked
        // below shows.
        File file = _dir.resolve("active").toFile();
        // The Trace menu is opened first so that its CSV export item is on screen to be chosen.
        _window.panel().displayMenu(TraceMenuListBuilder.ACTIVE);
        chooseFile(_window, TraceMenuListBuilder.ACTIVE_CSV_EXPORT, file);
        File csv = new File(file.getPath() + ".csv");
        // The file may appear before it is fully written, so the poll waits until it holds 1001
        // lines, one per point from 1525 to 1575 MHz.
        List<String> lines = await(() -> csv.exists() && Files.readAllLines(csv.toPath()).size() == 1001 ? Files.readAllLines(csv.toPath()) : null);
        // 1525 MHz prints in Java's double form as "1.525E9". The power must be a signed decimal.
        assertTrue(lines.get(0).matches("1\\.525E9,-?\\d+\\.\\d+"), lines.get(0));
        assertTrue(lines.get(1000).startsWith("1.575E9,"), lines.get(1000));
    }
}
