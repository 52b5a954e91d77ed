package com.pellevex.decimator.view.menu;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Button from the Menu Panel
 */
public class MenuItemButton extends JButton {
	private static final long serialVersionUID = 7682254784506163651L;
	protected String _menuItemText = "";
	private MenuButtonPosition _menuButtonPosition = MenuButtonPosition.NORMAL;
	
	public MenuItemButton( String text ) {
		setMenuItemText( text );
		// Paint requests from the operating system are ignored; repaints come from the layout code
		// in MenuItemPanel.
		setIgnoreRepaint( true );
		setMargin( new Insets( 2, 5, 2, 5 ) );
		setColors();
	}

	private void setColors() {
		setBackground( Color.BLACK );
		setForeground( Color.GREEN );
	}

	public String getMenuItemText() {
		return _menuItemText;
	}

	/**
	 * Sets the text for this button and refreshes the displayed text.
	 * @param text the text to set for the button
	 */
	public void setMenuItemText( String text ) {
		_menuItemText = text;
		updateText();
	}
	
	public MenuButtonPosition getMenuButtonPosition(){
		return _menuButtonPosition;
	}

	public void setMenuButtonPosition( MenuButtonPosition menuButtonPosition ) {
		this._menuButtonPosition = menuButtonPosition;
	}


	/**
	 * Wraps the menu item text in centered HTML
	 */
	public void updateText() {
		// The HTML wrapper centers and wraps the text in the button; _menuItemText is inserted as
		// markup, so HTML in it gets rendered.
		String s = "<html><p style=\"text-align: center; font-size: 12pt;\"align=center>" +  _menuItemText;
		setText( s + "</p></html>" );
	}
}
