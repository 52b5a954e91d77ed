/*
 * Adds a stored actual-value text to DesiredMenuItemButton. setActualValueText stores it and
 * re-renders, and the HTML text shows the item name at 12pt above the desired value at 10pt.
 */
package com.pellevex.decimator.view.menu;

public class DesiredActualMenuItemButton extends DesiredMenuItemButton {

	private static final long serialVersionUID = -726462676923586824L;
	
	/**
	 * Starts empty, so the getter returns "" until a value is set.
	 */
	private String _actualValueText = "";
	
	public DesiredActualMenuItemButton(String menuItemText) {

		super(menuItemText);
	}

	public String getActualValueText() {
		return _actualValueText;
	}

	public void setActualValueText(String actualValueText) {
		this._actualValueText = actualValueText;
		// Re-renders even though the new value does not appear in the text.
		updateText();
	}
	
	// The actual value is stored but not shown in the button text.
	@Override
	public void updateText() {
		String buttonText = "<html><p style=\"text-align: center; font-size: 12pt;\"" + "align=center>"
				+ _menuItemText;

		buttonText += "</p><p style=\"text-align: center; font-size: 10pt;\"" + "align=center>" + getDesiredValueText()
				+ "</p>";

		buttonText += "</html>";

		this.setText(buttonText);
	}

}
