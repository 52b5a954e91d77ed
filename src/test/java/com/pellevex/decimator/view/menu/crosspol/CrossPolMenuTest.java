/*
 * Drives the Cross Pol menu in a running window and checks the copol and crosspol traces, their
 * peak markers and the legend. The test first sets the copol port to 1, the crosspol port to 2 and
 * the marker mode to peak lock, then switches cross-pol mode on. Menu choices run on the event
 * thread through onEdt. await polls from the test thread until a later sweep brings the model or
 * legend to the expected state. Marker placement is checked in peak lock, then in draggable mode,
 * then in peak lock again. Switching cross-pol off must then remove both markers.
 */
package com.pellevex.decimator.view.menu.crosspol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.all;

import com.pellevex.decimator.WindowFixture;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.CrossPolMode;
import com.pellevex.decimator.model.settings.CrossPolPeakMarkerMode;
import com.pellevex.decimator.model.settings.CrossPolSwitchPort;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceSearcher;
import com.pellevex.decimator.view.markers.MarkerLegendPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuUserClicks;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Cross Pol menu against the card stand-in, whose second port sees the carriers 20 dB lower. */
@Timeout(60)
class CrossPolMenuTest {

    @Test
    void copolAndCrosspolTracesFromTwoPortsWithPeakMarkers() throws Exception {
        // try-with-resources closes the window fixture even when an assertion fails part way
        // through.
        try (WindowFixture window = new WindowFixture().startAndAwaitFirstTrace()) {
            DecimatorModel model = window.model();
            onEdt(() -> {
                window.panel().displayMenu(CrossPolMenuListBuilder.CROSS_POL_BUTTON);
                // The ports and the marker mode are chosen before CROSS_POL_MODE is switched on,
                // so the mode starts with all of them already in place.
                select(window, CrossPolMenuListBuilder.SWITCH_PORT_DUPLICATE_FOR_CONVENIENCE, new SwitchPort(1));
                select(window, CrossPolMenuListBuilder.CROSS_POL_SWITCH_PORT, new CrossPolSwitchPort(2));
                select(window, CrossPolMenuListBuilder.CROSS_POL_PEAK_MARKER_MODE, CrossPolPeakMarkerMode.PEAK_LOCK);
                select(window, CrossPolMenuListBuilder.CROSS_POL_MODE, new CrossPolMode(true));
                return null;
            });
            assertEquals(new CrossPolSwitchPort(2), model.getDesiredSettings().getSetting(SettingKey.CROSS_POL_SWITCH_PORT));

            // Copol from port 1, crosspol from port 2; two markers sit on their traces' peaks, and
            // the legend shows the difference of their carrier-to-noise ratios.
            await(() -> onEdt(() -> legendText(window).startsWith("Cross Pol Delta C/No = ") ? Boolean.TRUE : null));
            onEdt(() -> {
                Trace copol = model.getTraceModel().getActiveTraceModel().getTrace();
                Trace crosspol = model.getTraceModel().getCrossPolTraceModel().getTrace();
                // Isolation is the copol maximum minus the crosspol maximum, in dB. For example,
                // -30 and -50 give 20, and the tolerance of 3 accepts anything from 17 to 23.
                double isolation = copol.getMaxPower().getValue() - crosspol.getMaxPower().getValue();
                assertEquals(20, isolation, 3);
                // crossPolMarkers returns markers in index order. The first is therefore checked
                // against the copol peak and the second against the crosspol peak.
                List<MarkerMemoryModel> markers = crossPolMarkers(model);
                assertEquals(TraceSearcher.peakSearch(copol).getFrequency(), markers.get(0).getFrequency());
                assertEquals(TraceSearcher.peakSearch(crosspol).getFrequency(), markers.get(1).getFrequency());

                // Draggable: a moved marker stays where it was put.
                select(window, CrossPolMenuListBuilder.CROSS_POL_PEAK_MARKER_MODE, CrossPolPeakMarkerMode.DRAGGABLE);
                // Moves the copol marker off the peak to the frequency of trace point 10;
                // draggable mode must leave it there.
                markers.get(0).setFrequency(copol.getTracePoint(10).getFrequency());
                return null;
            });
            // The current trace object is captured so that the await below can detect the next
            // sweep by a change of identity.
            Trace before = model.getTraceModel().getActiveTraceModel().getTrace();
            await(() -> model.getTraceModel().getActiveTraceModel().getTrace() != before ? Boolean.TRUE : null);
            onEdt(() -> {
                MarkerMemoryModel marker = crossPolMarkers(model).get(0);
                // The check uses point 10 of the new trace: in draggable mode the marker keeps the
                // frequency it was given and does not follow the peak.
                assertEquals(model.getTraceModel().getActiveTraceModel().getTrace().getTracePoint(10).getFrequency(),
                        marker.getFrequency());
                // Peak lock: back on the peak with the next sweep.
                select(window, CrossPolMenuListBuilder.CROSS_POL_PEAK_MARKER_MODE, CrossPolPeakMarkerMode.PEAK_LOCK);
                return null;
            });
            // Peak lock is confirmed by waiting until a sweep moves the copol marker back to the
            // peak of whatever trace is current.
            await(() -> onEdt(() -> TraceSearcher.peakSearch(model.getTraceModel().getActiveTraceModel().getTrace())
                    .getFrequency().equals(crossPolMarkers(model).get(0).getFrequency()) ? Boolean.TRUE : null));
            onEdt(() -> {
                // Cross pol off: the copol/crosspol markers go.
                select(window, CrossPolMenuListBuilder.CROSS_POL_MODE, new CrossPolMode(false));
                return null;
            });
            await(() -> onEdt(() -> crossPolMarkers(model).isEmpty() ? Boolean.TRUE : null));
            // Marker 0 held the copol marker; leaving cross-pol mode must switch it off rather
            // than give it another style.
            assertTrue(model.getMarkerModel().getMarkerMemoryModel(0).getMarkerStyle() == MarkerStyle.OFF);
        }
    }

    /**
     * Joins the text of every JLabel in the first marker legend whose text starts with "Cross
     * Pol". It returns an empty string until such a label exists.
     */
    private static String legendText(WindowFixture window) {
        MarkerLegendPanel legend = all(window.panel().getScreenPanel().getLayeredGridPanel(), MarkerLegendPanel.class).get(0);
        StringBuilder text = new StringBuilder();
        for (Component component : legend.getComponents()) {
            if (component instanceof JLabel && ((JLabel) component).getText().startsWith("Cross Pol")) {
                text.append(((JLabel) component).getText());
            }
        }
        return text.toString();
    }

    /**
     * Scans marker memories 0 to 4 and keeps those in the COPOL_CROSSPOL style, in index order.
     * The list is empty once cross-pol mode is off.
     */
    private static List<MarkerMemoryModel> crossPolMarkers(DecimatorModel model) {
        List<MarkerMemoryModel> markers = new ArrayList<MarkerMemoryModel>();
        for (int i = 0; i < 5; i++) {
            MarkerMemoryModel marker = model.getMarkerModel().getMarkerMemoryModel(i);
            if (marker.getMarkerStyle() == MarkerStyle.COPOL_CROSSPOL) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /** Picks the value in the item's combo editor as MenuUserClicks.select does, and checks the combo box took it. */
    private static void select(WindowFixture window, MenuKey key, Object value) {
        // The combo box returned by the helper must hold the chosen value, so a value the editor
        // rejects fails here rather than at a later model check.
        assertEquals(value, MenuUserClicks.select(window, key, value).getSelectedItem());
    }

}
