/*
 * Lists two amplitude display modes with integer codes and labels that convert maps text back to.
 */
package com.pellevex.decimator.model.trace;

public enum AmplitudeRendering {
    TO_SCALE(0) {
        public String toString() {
        	return "To Scale";
        }
    },
    OVERLAY(1) {
    	public String toString() {
        	return "Overlay";
        }
    };
	
	private final int _value;
	
	private AmplitudeRendering(int value) {
		this._value = value;
	}
	
	public int getValue() {
		return this._value;
	}
	
	/**
	 * Matches case-insensitively against each label, e.g. "overlay" gives OVERLAY; unknown text
	 * yields null and a null name throws NullPointerException.
	 */
	public static AmplitudeRendering convert( String name ) {
		AmplitudeRendering ar = null;
		if ( name.equalsIgnoreCase(AmplitudeRendering.TO_SCALE.toString()) )
			ar = AmplitudeRendering.TO_SCALE;
		else if ( name.equalsIgnoreCase(AmplitudeRendering.OVERLAY.toString()))
			ar = AmplitudeRendering.OVERLAY;
		
		return ar;
	}
}
