/*
 * A menu button that shows its item name above a small color swatch in an HTML table.
 * setDesiredValue stores the color and rebuilds the text.
 */
package com.pellevex.decimator.view.menu;

import java.awt.Color;

public class DesiredColorMenuItemButton extends MenuItemButton {

	private static final long serialVersionUID = 4668841897773591415L;

	/**
	 * Black until setDesiredValue is called; null is accepted and gives an uncolored cell.
	 */
	private Color _desiredValueColor = Color.BLACK;
	
	public DesiredColorMenuItemButton(String menuItemText) {
		super(menuItemText);

	}
	
	public Color getDesiredValue() {
		return _desiredValueColor;
	}
	
	public void setDesiredValue(Color desiredValue) {
		_desiredValueColor = desiredValue;
		updateText();
	}
	
	/*
	 * 
	 * The value is a colored text box within an HTML table.
	 * 
	 */
	@Override
	public void updateText() {
		
		String buttonText = "<html><p style=\"text-align: center; font-size: 12pt;\"" + "align=center>"
				+ _menuItemText;

		// With no color, the cell still holds eight non-breaking spaces, so the button keeps the
		// same size but shows no swatch.
		if (_desiredValueColor == null) {
			buttonText += "<table align=\"center\"><tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr></table>";
		}
		else {
			// The cell's bgcolor is built from the red, green and blue parts; Color(255, 128, 0)
			// gives bgcolor=rgb(255,128,0). Alpha is ignored.
			buttonText += 
		  			"<table align=\"center\"><tr>" +
		  	        "<td bgcolor=rgb(" +
		  	        _desiredValueColor.getRed() +
		  	        "," +
		  	        _desiredValueColor.getGreen() +
		  	        "," +
		  	        _desiredValueColor.getBlue() +
		  	        ")>" +
		  	        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
		  	        "</td>" +
		  	        "</tr>" +
		  	        "</table>";
		}
		
		buttonText += "</html>";

		this.setText(buttonText);
	}

}
