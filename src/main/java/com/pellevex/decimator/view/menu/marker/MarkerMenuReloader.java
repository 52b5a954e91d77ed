/*
 * Brings the five memory-marker menus into line with the stored marker settings, such as values
 * that were just recalled. reload hands off to one loop. For each marker index 0 to 4 it picks
 * that marker's eleven menu keys, reads the matching MarkerMemoryModel and pushes its color,
 * style, shape, trace and two frequencies into the buttons held by the MenuModel. The style read
 * for each marker also decides which of that marker's trace and frequency buttons stay enabled.
 * The shape button must be a MarkerShapeMenuItemButton with its edit panel already attached,
 * because the marker color is passed on to that panel.
 */
package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerShape;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.marker.MarkerTrace;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.view.menu.DesiredColorMenuItemButton;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * This class is used to update all of the marker menu item buttons of the
 * five memory markers to match recalled values.
 * 
 */
public class MarkerMenuReloader implements MenuReloader {

	/**
	 * Updates the menu to reflect the recalled values.
	 * @param menuModel The menu model whose buttons are updated.
	 * @param decimatorModel The Decimator model.
	 */
	public void reload(MenuModel menuModel, DecimatorModel decimatorModel) {
		updateMemoryMarkerMenus(menuModel, decimatorModel);
	}

	/**
	 * Sets up all of the memory marker menu items based upon the given model.
	 * @param menuModel The menu model whose buttons are updated.
	 * @param decimatorModel The Decimator model.
	 */
	private void updateMemoryMarkerMenus(MenuModel menuModel,
			DecimatorModel decimatorModel) {
		// The bound of 5 matches the five cases of the switch below; a larger bound without new
		// cases would leave every key null for the extra indexes.
		for (int i = 0; i < 5; ++i) {
			MenuKey markerMenuKey = null;
			MenuKey markerStyleKey = null;
			MenuKey markerShapeKey = null;
			MenuKey markerColorKey = null;
			MenuKey markerTraceKey = null;
			MenuKey frequencyKey = null;
			MenuKey frequencyFunctionKey = null;
			MenuKey frequencyAdjustKey = null;
			MenuKey referenceFrequencyKey = null;
			MenuKey referenceFrequencyFunctionKey = null;
			MenuKey referenceFrequencyAdjustKey = null;
			// Maps the zero-based loop index onto the one-based key names: i = 0 selects the
			// MARKER_1 keys and i = 4 the MARKER_5 keys. No default branch is reached because i
			// stays within 0..4.
			switch (i) {
			case 0:
				markerMenuKey = MarkerMenuListBuilder.MARKER_1;
				markerStyleKey = MarkerMenuListBuilder.STORAGE_MARKER_1_STYLE;
				markerShapeKey = MarkerMenuListBuilder.STORAGE_MARKER_1_SHAPE;
				markerColorKey = MarkerMenuListBuilder.STORAGE_MARKER_1_COLOR;
				markerTraceKey = MarkerMenuListBuilder.STORAGE_MARKER_1_TRACE;
				frequencyKey = MarkerMenuListBuilder.STORAGE_MARKER_1_FREQUENCY;
				frequencyFunctionKey = MarkerMenuListBuilder.STORAGE_MARKER_1_FUNCTION;
				frequencyAdjustKey = MarkerMenuListBuilder.STORAGE_MARKER_1_FREQUENCY_ADJUST;
				referenceFrequencyKey = MarkerMenuListBuilder.STORAGE_MARKER_1_REFERENCE_FREQUENCY;
				referenceFrequencyFunctionKey = MarkerMenuListBuilder.STORAGE_MARKER_1_REFERENCE_FUNCTION;
				referenceFrequencyAdjustKey = MarkerMenuListBuilder.STORAGE_MARKER_1_REFERENCE_FREQUENCY_ADJUST;
				break;
			case 1:
				markerMenuKey = MarkerMenuListBuilder.MARKER_2;
				markerStyleKey = MarkerMenuListBuilder.STORAGE_MARKER_2_STYLE;
				markerShapeKey = MarkerMenuListBuilder.STORAGE_MARKER_2_SHAPE;
				markerColorKey = MarkerMenuListBuilder.STORAGE_MARKER_2_COLOR;
				markerTraceKey = MarkerMenuListBuilder.STORAGE_MARKER_2_TRACE;
				frequencyKey = MarkerMenuListBuilder.STORAGE_MARKER_2_FREQUENCY;
				frequencyFunctionKey = MarkerMenuListBuilder.STORAGE_MARKER_2_FUNCTION;
				frequencyAdjustKey = MarkerMenuListBuilder.STORAGE_MARKER_2_FREQUENCY_ADJUST;
				referenceFrequencyKey = MarkerMenuListBuilder.STORAGE_MARKER_2_REFERENCE_FREQUENCY;
				referenceFrequencyFunctionKey = MarkerMenuListBuilder.STORAGE_MARKER_2_REFERENCE_FUNCTION;
				referenceFrequencyAdjustKey = MarkerMenuListBuilder.STORAGE_MARKER_2_REFERENCE_FREQUENCY_ADJUST;
				break;
			case 2:
				markerMenuKey = MarkerMenuListBuilder.MARKER_3;
				markerStyleKey = MarkerMenuListBuilder.STORAGE_MARKER_3_STYLE;
				markerShapeKey = MarkerMenuListBuilder.STORAGE_MARKER_3_SHAPE;
				markerColorKey = MarkerMenuListBuilder.STORAGE_MARKER_3_COLOR;
				markerTraceKey = MarkerMenuListBuilder.STORAGE_MARKER_3_TRACE;
				frequencyKey = MarkerMenuListBuilder.STORAGE_MARKER_3_FREQUENCY;
				frequencyFunctionKey = MarkerMenuListBuilder.STORAGE_MARKER_3_FUNCTION;
				frequencyAdjustKey = MarkerMenuListBuilder.STORAGE_MARKER_3_FREQUENCY_ADJUST;
				referenceFrequencyKey = MarkerMenuListBuilder.STORAGE_MARKER_3_REFERENCE_FREQUENCY;
				referenceFrequencyFunctionKey = MarkerMenuListBuilder.STORAGE_MARKER_3_REFERENCE_FUNCTION;
				referenceFrequencyAdjustKey = MarkerMenuListBuilder.STORAGE_MARKER_3_REFERENCE_FREQUENCY_ADJUST;
				break;
			case 3:
				markerMenuKey = MarkerMenuListBuilder.MARKER_4;
				markerStyleKey = MarkerMenuListBuilder.STORAGE_MARKER_4_STYLE;
				markerShapeKey = MarkerMenuListBuilder.STORAGE_MARKER_4_SHAPE;
				markerColorKey = MarkerMenuListBuilder.STORAGE_MARKER_4_COLOR;
				markerTraceKey = MarkerMenuListBuilder.STORAGE_MARKER_4_TRACE;
				frequencyKey = MarkerMenuListBuilder.STORAGE_MARKER_4_FREQUENCY;
				frequencyFunctionKey = MarkerMenuListBuilder.STORAGE_MARKER_4_FUNCTION;
				frequencyAdjustKey = MarkerMenuListBuilder.STORAGE_MARKER_4_FREQUENCY_ADJUST;
				referenceFrequencyKey = MarkerMenuListBuilder.STORAGE_MARKER_4_REFERENCE_FREQUENCY;
				referenceFrequencyFunctionKey = MarkerMenuListBuilder.STORAGE_MARKER_4_REFERENCE_FUNCTION;
				referenceFrequencyAdjustKey = MarkerMenuListBuilder.STORAGE_MARKER_4_REFERENCE_FREQUENCY_ADJUST;
				break;
			case 4:
				markerMenuKey = MarkerMenuListBuilder.MARKER_5;
				markerStyleKey = MarkerMenuListBuilder.STORAGE_MARKER_5_STYLE;
				markerShapeKey = MarkerMenuListBuilder.STORAGE_MARKER_5_SHAPE;
				markerColorKey = MarkerMenuListBuilder.STORAGE_MARKER_5_COLOR;
				markerTraceKey = MarkerMenuListBuilder.STORAGE_MARKER_5_TRACE;
				frequencyKey = MarkerMenuListBuilder.STORAGE_MARKER_5_FREQUENCY;
				frequencyFunctionKey = MarkerMenuListBuilder.STORAGE_MARKER_5_FUNCTION;
				frequencyAdjustKey = MarkerMenuListBuilder.STORAGE_MARKER_5_FREQUENCY_ADJUST;
				referenceFrequencyKey = MarkerMenuListBuilder.STORAGE_MARKER_5_REFERENCE_FREQUENCY;
				referenceFrequencyFunctionKey = MarkerMenuListBuilder.STORAGE_MARKER_5_REFERENCE_FUNCTION;
				referenceFrequencyAdjustKey = MarkerMenuListBuilder.STORAGE_MARKER_5_REFERENCE_FREQUENCY_ADJUST;
				break;
			}

			// The same zero-based index selects the stored marker, so the MARKER_3 keys (i = 2)
			// are filled from memory model 2.
			MarkerMemoryModel memoryMarker = decimatorModel.getMarkerModel()
					.getMarkerMemoryModel(i);

			// Update the color first so that the shape menu can use it.
			Color color = memoryMarker.getColor();
			// The marker button itself is fetched as a color button and gets the marker color as
			// its value, the same color later given to the separate color button.
			DesiredColorMenuItemButton markerMenu = menuModel
					.getDesiredColorMenuItemButton(markerMenuKey);
			markerMenu.setDesiredValue(color);

			MarkerStyle markerStyle = memoryMarker.getMarkerStyle();
			DesiredMenuItemButton markerStyleMenu = menuModel
					.getDesiredMenuItemButton(markerStyleKey);
			// The style's toString becomes the shown text, so the stored style must not be null
			// here. The same style value is checked again below to decide which buttons are
			// enabled.
			markerStyleMenu.setDesiredValueText(markerStyle.toString());
			// An OFF marker shows no icon on either the marker button or its style button; every
			// other style puts the same paperclip image on both.
			if (markerStyle == MarkerStyle.OFF) {
				markerMenu.setIcon(null);
				markerStyleMenu.setIcon(null);
			} else {
				// The image is found through the class loader, so the path is taken from the
				// classpath root and not from this package. A new icon object is built on each
				// pass of the loop.
				ImageIcon icon = 
						new ImageIcon(getClass().getClassLoader().getResource(
								"com/pellevex/decimator/view/paperclip.png"));
				markerMenu.setIcon(icon);
				markerStyleMenu.setIcon(icon);
			}

			DesiredColorMenuItemButton markerColorMenu = menuModel
					.getDesiredColorMenuItemButton(markerColorKey);
			markerColorMenu.setDesiredValue(color);

			MarkerShape markerShape = memoryMarker.getMarkerShape();
			DesiredMenuItemButton markerShapeMenu = menuModel
					.getDesiredMenuItemButton(markerShapeKey);
			// The shape's toString is shown as text, so a null stored shape would fail here.
			markerShapeMenu.setDesiredValueText(markerShape.toString());
			// The shape button redraws its shape images in the marker color.
			((MarkerShapeMenuItemButton) markerShapeMenu).setColor(color);

			MarkerTrace markerTrace = memoryMarker.getMarkerTrace();
			DesiredMenuItemButton markerTraceMenu = menuModel
					.getDesiredMenuItemButton(markerTraceKey);
			// The trace is only selectable for NORMAL and DELTA markers. For any other style the
			// button is disabled but still shows the stored trace text.
			markerTraceMenu.setEnabled(markerStyle == MarkerStyle.NORMAL
					|| markerStyle == MarkerStyle.DELTA);
			markerTraceMenu.setDesiredValueText(markerTrace.toString());

			Frequency frequency = memoryMarker.getFrequency();
			DesiredMenuItemButton frequencyMenu = menuModel
					.getDesiredMenuItemButton(frequencyKey);
			frequencyMenu.setEnabled(frequency != null);
			// A null frequency is shown as an empty value. Otherwise the value is rendered in the
			// unit it carries, so the display keeps the unit it was stored with.
			if (frequency != null) {
				frequencyMenu.setDesiredValueText(frequency.toDisplayString(frequency.getFrequencyUnit()));
			} else {
				frequencyMenu.setDesiredValueText("");
			}
			// The enabled state left on the frequency button depends only on the style: NORMAL,
			// DELTA and COPOL_CROSSPOL enable it, and any other style, such as OFF, disables it.
			// The function and adjust buttons below follow the same three-style rule.
			frequencyMenu.setEnabled(markerStyle == MarkerStyle.NORMAL
					|| markerStyle == MarkerStyle.DELTA
					|| markerStyle == MarkerStyle.COPOL_CROSSPOL);
			menuModel.getMenuItemButton(frequencyFunctionKey).setEnabled(
					markerStyle == MarkerStyle.NORMAL
							|| markerStyle == MarkerStyle.DELTA
							|| markerStyle == MarkerStyle.COPOL_CROSSPOL);
			menuModel.getMenuItemButton(frequencyAdjustKey).setEnabled(
					markerStyle == MarkerStyle.NORMAL
							|| markerStyle == MarkerStyle.DELTA
							|| markerStyle == MarkerStyle.COPOL_CROSSPOL);

			// The reference frequency uses the same null handling and unit display as the
			// frequency above.
			Frequency referenceFrequency = memoryMarker.getReferenceFrequency();
			DesiredMenuItemButton referenceFrequencyMenu = menuModel
					.getDesiredMenuItemButton(referenceFrequencyKey);
			referenceFrequencyMenu.setEnabled(referenceFrequency != null);
			if (referenceFrequency != null) {
				referenceFrequencyMenu.setDesiredValueText(referenceFrequency.toDisplayString(
						referenceFrequency.getFrequencyUnit()));
			} else {
				referenceFrequencyMenu.setDesiredValueText("");
			}
			// Only DELTA and COPOL_CROSSPOL enable the reference value, function and adjust
			// buttons. Unlike the plain frequency buttons, a NORMAL marker leaves these three
			// disabled.
			referenceFrequencyMenu.setEnabled(markerStyle == MarkerStyle.DELTA
					|| markerStyle == MarkerStyle.COPOL_CROSSPOL);
			menuModel.getMenuItemButton(referenceFrequencyFunctionKey).setEnabled(
					markerStyle == MarkerStyle.DELTA
							|| markerStyle == MarkerStyle.COPOL_CROSSPOL);
			menuModel.getMenuItemButton(referenceFrequencyAdjustKey).setEnabled(
					markerStyle == MarkerStyle.DELTA
							|| markerStyle == MarkerStyle.COPOL_CROSSPOL);
		}
	}

}
