/*
 * Drives markers 1 to 5 through the Markers menu of a running window and checks the marker memory
 * models they change. It also checks the TraceSearcher peak rules on a fixed trace. Most steps run
 * in a single onEdt task, where menu actions update the model at once. Steps that need a new sweep
 * either capture the current trace and await a different trace object, or poll the marker and
 * legend. Each window test switches its marker off at the end. peakSearchRules needs no window and
 * builds its trace from nine known powers.
 */
package com.pellevex.decimator.view.menu.marker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.all;
import static com.pellevex.decimator.view.menu.MenuUserClicks.drag;
import static com.pellevex.decimator.view.menu.MenuUserClicks.pressOk;
import static com.pellevex.decimator.view.menu.MenuUserClicks.select;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerFunction;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerShape;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.marker.MarkerTrace;
import com.pellevex.decimator.model.settings.AutoYaxis;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.AmplitudeRendering;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.trace.TraceSearcher;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.markers.MarkerLegendPanel;
import com.pellevex.decimator.view.menu.EditAction;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.screen.GridPanel;
import com.pellevex.decimator.view.screen.PlotPainter;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Markers 1-5 from the Markers menu against the card stand-in, and the peak searches they run. */
@Timeout(60)
class MarkerMenuTest extends AbstractWindowTest {

    @Test
    void markerButtonStyleShapeColourAndTrace() throws Exception {
        DecimatorModel model = _window.model();
        // Memory index 1 is marker 2: memories are numbered from 0, while the menu keys count from
        // 1.
        MarkerMemoryModel marker = model.getMarkerModel().getMarkerMemoryModel(1);
        onEdt(() -> {
            // Marker 2 is off: its button turns it on (normal) at the centre.
            button(MarkerMenuListBuilder.MARKER_2).doClick();
            assertEquals(MarkerStyle.NORMAL, marker.getMarkerStyle());
            // A newly enabled marker sits at the desired centre frequency, within 1 Hz.
            assertEquals(centre(model), marker.getFrequency().getValueHz(), 1);

            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_2_STYLE, MarkerStyle.DELTA);
            assertEquals(MarkerStyle.DELTA, marker.getMarkerStyle());
            // Switching to delta puts the reference at the marker's current frequency.
            assertEquals(marker.getFrequency(), marker.getReferenceFrequency());

            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_2_SHAPE, MarkerShape.CIRCLE);
            assertEquals(MarkerShape.CIRCLE, marker.getMarkerShape());

            EditAction colour = (EditAction) button(MarkerMenuListBuilder.STORAGE_MARKER_2_COLOR).getAction();
            // Calling the action with a null event opens its editor without a click. The
            // JColorChooser is then found inside the display panel, set, and confirmed with OK.
            colour.actionPerformed(null);
            all(colour.getDisplayPanel(), JColorChooser.class).get(0).setColor(Color.GREEN);
            pressOk(colour.getDisplayPanel());
            assertEquals(Color.GREEN, marker.getColor());
            // The marker's frequency image must be drawn in the new colour; pixel (7, 7) is the
            // one sampled.
            assertEquals(Color.GREEN.getRGB(), marker.getFrequencyImage().getRGB(7, 7));

            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_2_TRACE, MarkerTrace.TWO);
            assertEquals(MarkerTrace.TWO, marker.getMarkerTrace());

            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_2_STYLE, MarkerStyle.OFF);
            // Switching the marker off clears its frequency to null.
            assertNull(marker.getFrequency());
            return null;
        });
    }

    @Test
    void frequencyEntryAndSteps() throws Exception {
        DecimatorModel model = _window.model();
        MarkerMemoryModel marker = model.getMarkerModel().getMarkerMemoryModel(2);
        onEdt(() -> {
            button(MarkerMenuListBuilder.MARKER_3).doClick();
            Trace trace = model.getTraceModel().getActiveTraceModel().getTrace();
            // 100 kHz plus 7 Hz above the centre. The assertion below expects the nearest trace
            // point, not this exact value.
            double wanted = centre(model) + 100e3 + 7;
            EditAction location = (EditAction) button(MarkerMenuListBuilder.STORAGE_MARKER_3_FREQUENCY).getAction();
            location.actionPerformed(null);
            all(location.getDisplayPanel(), JComboBox.class).get(0).setSelectedItem(FrequencyUnit.KHZ);
            // The value is typed in kHz to match the unit just chosen; for example, a centre of
            // 1000 MHz gives 1000100.007.
            all(location.getDisplayPanel(), JTextField.class).get(0).setText(Double.toString(wanted / 1e3));
            pressOk(location.getDisplayPanel());
            // Snapped to the nearest trace point.
            int index = trace.getNearestIndex(new Frequency(wanted, FrequencyUnit.HZ));
            assertEquals(trace.getTracePoint(index).getFrequency().getValueHz(), marker.getFrequency().getValueHz(), 1e-3);

            // Beyond the trace: pinned to its last point.
            location.actionPerformed(null);
            // 99 GHz lies far beyond the trace's stop frequency.
            all(location.getDisplayPanel(), JTextField.class).get(0).setText("99");
            all(location.getDisplayPanel(), JComboBox.class).get(0).setSelectedItem(FrequencyUnit.GHZ);
            pressOk(location.getDisplayPanel());
            assertEquals(trace.getStopFrequencyCopy().getValueHz(), marker.getFrequency().getValueHz(), 1);
            return null;
        });
        // The next sweep places the marker on its trace; then ">" and "<" step one point.
        onEdt(() -> location(MarkerMenuListBuilder.STORAGE_MARKER_3_FREQUENCY, model, 10));
        Trace placed = model.getTraceModel().getActiveTraceModel().getTrace();
        // A new trace object shows that at least one sweep has run since the entry, which is what
        // ties the marker to a trace point.
        await(() -> model.getTraceModel().getActiveTraceModel().getTrace() != placed ? Boolean.TRUE : null);
        onEdt(() -> {
            Trace trace = model.getTraceModel().getActiveTraceModel().getTrace();
            int index = trace.getNearestIndex(marker.getFrequency());
            assertEquals(trace.getTracePoint(index), marker.getTracePoint());
            MarkerFrequencyAdjustEditPanel adjust = (MarkerFrequencyAdjustEditPanel) panel(
                    MarkerMenuListBuilder.STORAGE_MARKER_3_FREQUENCY_ADJUST).getMenuItemEditPanel();
            // The adjust panel's buttons are clicked directly. One next and then two previous
            // leave the marker one point left of where it started.
            adjust._nextButton.doClick();
            assertEquals(trace.getTracePoint(index + 1).getFrequency(), marker.getFrequency());
            adjust._previousButton.doClick();
            adjust._previousButton.doClick();
            assertEquals(trace.getTracePoint(index - 1).getFrequency(), marker.getFrequency());
            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_3_STYLE, MarkerStyle.OFF);
            return null;
        });
    }

    @Test
    void functionsPeakSearchesMarkerToCentreAndReference() throws Exception {
        DecimatorModel model = _window.model();
        MarkerMemoryModel marker = model.getMarkerModel().getMarkerMemoryModel(0);
        onEdt(() -> {
            button(MarkerMenuListBuilder.MARKER_1).doClick();
            Trace trace = model.getTraceModel().getActiveTraceModel().getTrace();
            // Choosing a function runs it at once, so the marker is on the trace maximum when the
            // next line reads it.
            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_FUNCTION, MarkerFunction.PEAK_SEARCH);
            TracePoint peak = marker.getTracePoint();
            assertEquals(TraceSearcher.peakSearch(trace), peak);
            assertEquals(trace.getMaxPower().getValue(), peak.getPower().getValue(), 1e-6);

            // Each next-peak search is preceded by a fresh peak search, so each one is measured
            // from the main peak rather than from the previous result.
            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_FUNCTION, MarkerFunction.NEXT_PEAK_RIGHT);
            assertTrue(marker.getFrequency().getValueHz() > peak.getFrequency().getValueHz());
            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_FUNCTION, MarkerFunction.PEAK_SEARCH);
            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_FUNCTION, MarkerFunction.NEXT_PEAK_LEFT);
            assertTrue(marker.getFrequency().getValueHz() < peak.getFrequency().getValueHz());
            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_FUNCTION, MarkerFunction.PEAK_SEARCH);
            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_FUNCTION, MarkerFunction.NEXT_LOWER_PEAK);
            assertTrue(marker.getTracePoint().getPower().getValue() < peak.getPower().getValue());

            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_FUNCTION, MarkerFunction.PEAK_SEARCH);
            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_FUNCTION, MarkerFunction.MARKER_TO_REFERENCE_LEVEL);
            // Marker to reference level switches automatic y-axis scaling off and sets the
            // reference level to the peak's power.
            assertFalse(((AutoYaxis) model.getDesiredSettings().getSetting(SettingKey.AUTO_YAXIS)).getValue());
            assertEquals(peak.getPower().getValue(),
                    ((ReferenceLevel) model.getDesiredSettings().getSetting(SettingKey.REF_LEVEL)).getValue(), 1e-6);

            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_FUNCTION, MarkerFunction.MARKER_TO_CENTER_FREQUENCY);
            // Marker to centre frequency changes the desired centre at once; the actual centre
            // changes only when the card replies, hence the await below.
            assertEquals(peak.getFrequency().getValueHz(), centre(model), 1);
            return null;
        });
        // The card sweeps around the new centre.
        double peakHz = marker.getFrequency().getValueHz();
        await(() -> Math.abs(actualCentre(_window.model()) - peakHz) < 1 ? Boolean.TRUE : null);
        onEdt(() -> select(_window, MarkerMenuListBuilder.STORAGE_MARKER_1_STYLE, MarkerStyle.OFF));
    }

    @Test
    void dragOnThePlotAndLegendWithDeltaAndBandPower() throws Exception {
        DecimatorModel model = _window.model();
        DecimatorPanel panel = _window.panel();
        MarkerMemoryModel marker = model.getMarkerModel().getMarkerMemoryModel(3);
        onEdt(() -> {
            button(MarkerMenuListBuilder.MARKER_4).doClick();
            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_4_STYLE, MarkerStyle.DELTA);
            return null;
        });
        // In delta style the reference trace point is filled in only by a sweep, so the test waits
        // for it before using it.
        await(() -> onEdt(() -> marker.getReferenceTracePoint() != null ? Boolean.TRUE : null));
        onEdt(() -> {
            // The reference to the peak, then the main point dragged away from the centre.
            Trace trace = model.getTraceModel().getActiveTraceModel().getTrace();
            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_4_REFERENCE_FUNCTION, MarkerFunction.PEAK_SEARCH);
            Frequency peak = TraceSearcher.peakSearch(trace).getFrequency();
            assertEquals(peak, marker.getReferenceFrequency());
            GridPanel grid = panel.getScreenPanel().getLayeredGridPanel().getGridPanel();
            double start = trace.getStartFrequencyCopy().getValueHz();
            double stop = trace.getStopFrequencyCopy().getValueHz();
            int index = trace.getNearestIndex(marker.getFrequency());
            // The marker's trace point is converted to grid pixels with the same PlotPainter
            // functions used for painting, so the drag starts on the drawn marker.
            int x = (int) Math.round(PlotPainter.getXValue(trace.getTracePoint(index).getFrequency().getValueHz(), start, stop,
                    grid.getWidth()));
            int y = (int) Math.round(PlotPainter.getY(trace, index, AmplitudeRendering.TO_SCALE, grid.getReferenceLevel(),
                    grid.getDbPerDiv(), grid.getHeight(), grid.getReferenceLevel(), grid.getDbPerDiv()));
            // The drag moves right by a quarter of the grid width, along the same row.
            int toX = x + grid.getWidth() / 4;
            drag(grid, x, y, toX, y);
            assertEquals(PlotPainter.getXFreqValue(toX, start, stop, grid.getWidth()).getValueHz(),
                    marker.getFrequency().getValueHz(), 2 * (stop - start) / grid.getWidth());
            // Dragging the main point must leave the reference on the peak.
            assertEquals(peak, marker.getReferenceFrequency());
            return null;
        });
        // The next sweep computes the delta and band power between the points; the legend shows them.
        await(() -> onEdt(() -> marker.getBandPower() != null
                && legendTexts(panel).contains(marker.getBandPower().toOutputString() + " dBm") ? Boolean.TRUE : null));
        onEdt(() -> {
            List<String> texts = legendTexts(panel);
            // Accepts either the literal "Delta" or the enum's own text as the legend label.
            assertTrue(texts.contains("Delta") || texts.contains(MarkerStyle.DELTA.toString()), texts.toString());
            // The delta is the main point's power minus the reference point's power, shown in dB.
            double deltaDb = marker.getTracePoint().getPower().getValue() - marker.getReferenceTracePoint().getPower().getValue();
            assertTrue(texts.contains(new com.pellevex.decimator.model.types.Power(deltaDb).toOutputString() + " dB"),
                    texts.toString());
            select(_window, MarkerMenuListBuilder.STORAGE_MARKER_4_STYLE, MarkerStyle.OFF);
            return null;
        });
    }

    /** The searches on a trace with known peaks (index: power). */
    @Test
    void peakSearchRules() {
        // The local peaks are at index 1 (-40), 3 (-30), 5 (-20) and 7 (-25), and the global
        // maximum is at index 5.
        float[] powers = {-50, -40, -45, -30, -35, -20, -60, -25, -50};
        Trace trace = new Trace(powers, powers.length, 0, new CenterFrequency(1000, FrequencyUnit.MHZ),
                new Span(8, FrequencyUnit.MHZ), new Rbw(1, FrequencyUnit.MHZ), null);
        TracePoint peak = TraceSearcher.peakSearch(trace);
        assertEquals(trace.getTracePoint(5), peak);
        // Right: down through -60, up to -25, the peak before it falls again.
        assertEquals(trace.getTracePoint(7), TraceSearcher.nextLocalPeakRight(trace, peak));
        assertEquals(trace.getTracePoint(3), TraceSearcher.nextLocalPeakLeft(trace, peak));
        // To the right of point 7 the power only falls, to -50, so no further peak exists and the
        // search returns null.
        assertNull(TraceSearcher.nextLocalPeakRight(trace, trace.getTracePoint(7)));
        // Next lower: the highest peak anywhere below the marker's power.
        assertEquals(trace.getTracePoint(7), TraceSearcher.nextLowerPeak(trace, peak));
        assertEquals(trace.getTracePoint(3), TraceSearcher.nextLowerPeak(trace, trace.getTracePoint(7)));
        // Point 1 at -40 is the lowest local peak, so nothing lower is found.
        assertNull(TraceSearcher.nextLowerPeak(trace, trace.getTracePoint(1)));
    }

    // --- helpers -------------------------------------------------------------------------------

    private MenuItemPanel panel(MenuKey key) {
        return _window.panel().getMenuModel().getMenuItemPanel(key);
    }

    private AbstractButton button(MenuKey key) {
        return panel(key).getMenuItemButton();
    }

    /** Enters the frequency of the point offset from the centre in the marker's Frequency editor. */
    private Object location(MenuKey key, DecimatorModel model, int pointsFromCentre) {
        Trace trace = model.getTraceModel().getActiveTraceModel().getTrace();
        // The index of the trace point nearest the desired centre, shifted right by
        // pointsFromCentre.
        int index = trace.getNearestIndex(new Frequency(centre(model), FrequencyUnit.HZ)) + pointsFromCentre;
        EditAction location = (EditAction) button(key).getAction();
        location.actionPerformed(null);
        // The exact frequency of the chosen point is entered in Hz, so the marker lands on that
        // point without needing to snap.
        all(location.getDisplayPanel(), JComboBox.class).get(0).setSelectedItem(FrequencyUnit.HZ);
        all(location.getDisplayPanel(), JTextField.class).get(0).setText(
                Double.toString(trace.getTracePoint(index).getFrequency().getValueHz()));
        pressOk(location.getDisplayPanel());
        return null;
    }

    private static double centre(DecimatorModel model) {
        // Desired centre: the value the menu requested, available before the card replies.
        return ((CenterFrequency) model.getDesiredSettings().getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz();
    }

    private static double actualCentre(DecimatorModel model) {
        // Actual centre: the value the card reported back, which lags behind the desired one.
        return ((CenterFrequency) model.getActualSettings().getSetting(SettingKey.CENTER_FREQUENCY)).getValueHz();
    }

    /**
     * Collects the text of every JLabel in the first marker legend, in component order, for
     * exact-match checks with contains.
     */
    private static List<String> legendTexts(DecimatorPanel panel) {
        MarkerLegendPanel legend = all(panel.getScreenPanel().getLayeredGridPanel(), MarkerLegendPanel.class).get(0);
        List<String> texts = new ArrayList<String>();
        for (Component component : legend.getComponents()) {
            if (component instanceof JLabel) {
                texts.add(((JLabel) component).getText());
            }
        }
        return texts;
    }

}
