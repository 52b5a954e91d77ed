/*
 * Possible placements for a menu button, each with a display name and an integer value: NORMAL is
 * 0 and BOTTOM is 1.
 */
package com.pellevex.decimator.view.menu;

public enum MenuButtonPosition {
	NORMAL( 0 ) {
		@Override
		public String toString(){
			return "Normal";
		}
	},
	BOTTOM( 1 ) {
		@Override
		public String toString(){
			return "Bottom";
		}
	}
	;

	private final int _value;
	private MenuButtonPosition( int value ) {
        _value = value;
    }
	public int getValue(){
		return _value;
	}

}
