/*
 * Drives the Amplitude menu through MenuUserClicks in a window against a CardStandIn, then checks
 * the model, the menu button texts and the painted grid. The tests cover auto Y axis with
 * reference level and scale, manual and auto attenuation, the second reference line from showing
 * to hiding, and the max and min lines. Values sent to the card are awaited in the actual settings
 * rather than read at once. Lines on the grid are checked by counting pixels of a chosen colour in
 * an off-screen paint of the grid panel.
 */
package com.pellevex.decimator.view.menu.amplitude;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.buttonText;
import static com.pellevex.decimator.view.menu.MenuUserClicks.choose;
import static com.pellevex.decimator.view.menu.MenuUserClicks.click;
import static com.pellevex.decimator.view.menu.MenuUserClicks.drag;
import static com.pellevex.decimator.view.menu.MenuUserClicks.enter;
import static com.pellevex.decimator.view.menu.MenuUserClicks.gridPixels;
import static com.pellevex.decimator.view.menu.MenuUserClicks.pickColor;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.model.refline.RefLinePowerCfg;
import com.pellevex.decimator.model.settings.Attenuation;
import com.pellevex.decimator.model.settings.AutoAttenuation;
import com.pellevex.decimator.model.settings.AutoYaxis;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.view.screen.GridPanel;

import java.awt.Color;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Amplitude menu against the card stand-in. */
@Timeout(60)
class AmplitudeMenuTest extends AbstractWindowTest {

    /**
     * Reads the desired settings, which a menu entry changes without waiting for the card.
     */
    private double refLevel() {
        return ((ReferenceLevel) _window.model().getDesiredSettings().getSetting(SettingKey.REF_LEVEL)).getValue();
    }

    /** Auto Y axis off keeps the reference level entered; on, the next trace raises it above the trace. */
    @Test
    void autoYaxisReferenceLevelAndScale() throws Exception {
        // Auto Y axis goes off first, so the reference level typed next is not moved by incoming
        // traces.
        choose(_window, AmplitudeMenuListBuilder.AUTO_YAXIS, new AutoYaxis(false));
        enter(_window, AmplitudeMenuListBuilder.REFERENCE_LEVEL, "-120", null);
        enter(_window, AmplitudeMenuListBuilder.SCALE_PER_DIV, "5", null);
        // The pause lets traces arrive, so the check shows that they leave the entered level at
        // -120 while auto is off.
        Thread.sleep(500);
        assertEquals(-120, refLevel());
        assertEquals(5, ((DbPerDiv) _window.model().getDesiredSettings().getSetting(SettingKey.DB_PER_DIV)).getValue());
        assertTrue(buttonText(_window, AmplitudeMenuListBuilder.REFERENCE_LEVEL).contains("-120.0 dBm"));
        assertTrue(buttonText(_window, AmplitudeMenuListBuilder.SCALE_PER_DIV).contains("5.0 dB"));

        choose(_window, AmplitudeMenuListBuilder.AUTO_YAXIS, new AutoYaxis(true));
        // With auto back on, a trace lifts the level above -120, and the level it picks is a whole
        // multiple of 10 dB.
        await(() -> refLevel() > -120 ? Boolean.TRUE : null);
        assertEquals(0, refLevel() % 10, 1e-9);
    }

    @Test
    void manualAndAutoAttenuationReachTheCard() throws Exception {
        Settings actual = _window.model().getActualSettings();
        choose(_window, AmplitudeMenuListBuilder.MANUAL_ATTEN, new Attenuation(10));
        // Waits on the actual settings, so the value has been to the card and back; choosing a
        // manual value also turns auto attenuation off there.
        await(() -> ((Attenuation) actual.getSetting(SettingKey.ATTENUATION)).getValue() == 10 ? Boolean.TRUE : null);
        await(() -> ((AutoAttenuation) actual.getSetting(SettingKey.AUTO_ATTENUATION)).getValue() ? null : Boolean.TRUE);
        assertTrue(buttonText(_window, AmplitudeMenuListBuilder.MANUAL_ATTEN).contains("10.0 dB"));

        choose(_window, AmplitudeMenuListBuilder.AUTO_ATTEN, new AutoAttenuation(true));
        await(() -> ((AutoAttenuation) actual.getSetting(SettingKey.AUTO_ATTENUATION)).getValue() ? Boolean.TRUE : null);
        // With auto on, the manual button's centred paragraph ends empty, with no value shown.
        assertTrue(buttonText(_window, AmplitudeMenuListBuilder.MANUAL_ATTEN).contains("center></p>"));
    }

    @Test
    void referenceLineIsShownEditedAndDragged() throws Exception {
        choose(_window, AmplitudeMenuListBuilder.AUTO_YAXIS, new AutoYaxis(false));
        enter(_window, AmplitudeMenuListBuilder.REFERENCE_LEVEL, "0", null);
        enter(_window, AmplitudeMenuListBuilder.SCALE_PER_DIV, "10", null);
        // The line's config object is fetched once and read after each edit, so the edits must
        // change this same object.
        RefLinePowerCfg line = _window.model().getRefLineModel().getRefLine2Cfg();

        // Clicking the line's button makes the line visible.
        click(_window, AmplitudeMenuListBuilder.LINE2_REF_BUTTON);
        assertEquals(TraceVisibility.SHOW, line.getVisible());
        enter(_window, AmplitudeMenuListBuilder.LINE2_REF_POWER, "-30", null);
        assertEquals(-30, line.getPower().getValue());

        // A colour chosen so that only this line's pixels in the grid match it exactly.
        Color magenta = new Color(255, 0, 254);
        pickColor(_window, AmplitudeMenuListBuilder.LINE2_REF_COLOR, magenta);
        int thinPixels = gridPixels(_window, magenta);
        assertTrue(thinPixels > 0);
        // Thickness THREE paints more pixels of the same colour than the default.
        choose(_window, AmplitudeMenuListBuilder.LINE2_REF_THICKNESS, TraceThickness.THREE);
        assertTrue(gridPixels(_window, magenta) > thinPixels);

        // Dragged from -30 dBm (3 of 10 divisions down) to 6 divisions down: -60 dBm.
        GridPanel grid = _window.panel().getScreenPanel().getLayeredGridPanel().getGridPanel();
        onEdt(() -> {
            // With reference level 0 and 10 dB per division, 0.3 of the height is -30 dBm and 0.6
            // is -60 dBm; both points are rounded to whole pixels.
            int y = (int) Math.round(0.3 * grid.getHeight()), to = (int) Math.round(0.6 * grid.getHeight());
            drag(grid, 10, y, 10, to);
            return null;
        });
        // The tolerance is one pixel in dB: 100 dB spread over the grid height, covering the
        // rounding of the drag points.
        assertEquals(-60, line.getPower().getValue(), 100.0 / grid.getHeight());

        choose(_window, AmplitudeMenuListBuilder.LINE2_REF_VISIBLE, TraceVisibility.HIDE);
        // Hidden, the line leaves no pixel of its colour on the grid.
        assertEquals(0, gridPixels(_window, magenta));
    }

    @Test
    void maxAndMinLinesFollowTheTrace() throws Exception {
        // Two different colours, so each line's pixels are counted apart from the other's.
        Color maxColor = new Color(255, 1, 254), minColor = new Color(1, 255, 254);
        click(_window, AmplitudeMenuListBuilder.MAX_REFLINE_BUTTON);
        pickColor(_window, AmplitudeMenuListBuilder.MAX_REFLINE_COLOR, maxColor);
        click(_window, AmplitudeMenuListBuilder.MIN_REFLINE_BUTTON);
        pickColor(_window, AmplitudeMenuListBuilder.MIN_REFLINE_COLOR, minColor);
        int maxPixels = gridPixels(_window, maxColor);
        // Both lines paint once shown and coloured, before thickness and visibility change them.
        assertTrue(maxPixels > 0 && gridPixels(_window, minColor) > 0);
        choose(_window, AmplitudeMenuListBuilder.MAX_REFLINE_THICKNESS, TraceThickness.THREE);
        assertTrue(gridPixels(_window, maxColor) > maxPixels);
        choose(_window, AmplitudeMenuListBuilder.MIN_REFLINE_VISIBLE, TraceVisibility.HIDE);
        assertEquals(0, gridPixels(_window, minColor));
    }
}
