package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.view.menu.DesiredMenuItemButton;

import java.awt.Color;

/**
 * This class is used by the Decimator user interface to display the currently
 * selected marker shape. It is a normal menu button, except that it remembers
 * a particular shape edit panel so that the marker color can later be set
 * on it.
 */
public class MarkerShapeMenuItemButton extends DesiredMenuItemButton {

	private static final long serialVersionUID = -1270015740178736085L;
	
	private MarkerShapeEditPanel _markerShapeEditPanel;

	/**
	 * Creates a new shape button, with its title set by the input text.
	 * @param text Set on the shape button, these typically contain a
	 * description of the button. (See {@link #setText(String)}.)
	 * 
	 */
	public MarkerShapeMenuItemButton(String text) {
		super(text);
	}

	/**
	 * Sets the color associated with the shape menu.
	 * @param color Passed on to the remembered shape edit panel.
	 */
	public void setColor(Color color) {
		// setEditPanel must be called before this, or the remembered panel is null and this call
		// throws.
		_markerShapeEditPanel.setColor(color);
	}

	/**
	 * Sets the panel associated with the shape menu.
	 * @param panel Saves the marker shape edit panel in this button.
	 */
	public void setEditPanel(MarkerShapeEditPanel panel) {
		_markerShapeEditPanel = panel;
	}
}
