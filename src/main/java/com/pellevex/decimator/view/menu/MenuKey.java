/*
 * Key that identifies a menu button. Equality and hashing use all three fields (menu path, display
 * text and instance), so keys can serve as lookup keys in hash maps.
 */
package com.pellevex.decimator.view.menu;

/*
 * The Button Key uniquely identifies one button in the system.  The buttons 
 * are identified to the MenuPanel by unique keys.
 */
public class MenuKey {
	private String _menuPath = null;
	private String _display = null;
	/**
	 * Instance starts as an empty string rather than null. That makes new MenuKey(p, d) equal to
	 * new MenuKey(p, d, "") but not to new MenuKey(p, d, null).
	 */
	private String _instance = "";
	
	public MenuKey( String menuPath, String display){ 
		_menuPath = menuPath;
		_display = display;
	}

	public MenuKey( String menuPath, String display, String instance  ){ 
		_menuPath = menuPath;
		_display = display;
		_instance = instance;
	}

	/**
	 * Combines the three fields in the same order that equals compares them, with null counted as
	 * 0. Equal keys therefore always produce equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( _display == null ) ? 0 : _display.hashCode() );
		result = prime * result + ( ( _instance == null ) ? 0 : _instance.hashCode() );
		result = prime * result + ( ( _menuPath == null ) ? 0 : _menuPath.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj ) {
			return true;
		}
		if ( obj == null ) {
			return false;
		}
		// Comparing the exact class means a subclass instance never equals a plain MenuKey, even
		// when all three fields match.
		if ( getClass() != obj.getClass() ) {
			return false;
		}
		MenuKey other = (MenuKey) obj;
		if ( _display == null ) {
			if ( other._display != null ) {
				return false;
			}
		} else if ( !_display.equals( other._display ) ) {
			return false;
		}
		if ( _instance == null ) {
			if ( other._instance != null ) {
				return false;
			}
		} else if ( !_instance.equals( other._instance ) ) {
			return false;
		}
		if ( _menuPath == null ) {
			if ( other._menuPath != null ) {
				return false;
			}
		} else if ( !_menuPath.equals( other._menuPath ) ) {
			return false;
		}
		return true;
	}

	public String getDisplay(){
		return _display;
	}
	
	public String getPath(){
		return _menuPath;
	}
	
}
