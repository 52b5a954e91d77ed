/*
 * A menu button whose text is two centered HTML paragraphs: the item name at 12pt over the desired
 * value at 10pt. setDesiredValueText stores the value and rebuilds the text.
 */
package com.pellevex.decimator.view.menu;

public class DesiredMenuItemButton extends MenuItemButton {

	private static final long serialVersionUID = -7930290711311176092L;

	/**
	 * Starts empty, so the second paragraph stays blank until a value is set.
	 */
	private String _desiredValueText = "";
	
	public DesiredMenuItemButton(String menuItemText) {
		super(menuItemText);

	}
	
	public String getDesiredValueText() {
		return _desiredValueText;
	}
	
	public void setDesiredValueText(String value) {
		_desiredValueText = value;
		updateText();
	}
	
	@Override
	public void updateText() {
		String buttonText = "<html><p style=\"text-align: center; font-size: 12pt;\"" + "align=center>"
				+ _menuItemText;

		// The value is concatenated into the HTML as is.
		buttonText += "</p><p style=\"text-align: center; font-size: 10pt;\"" + "align=center>" + _desiredValueText
				+ "</p>";

		buttonText += "</html>";

		this.setText(buttonText);
	}

}
