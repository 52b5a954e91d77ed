/*
 * Lists three frequency display modes, each with an integer code 0 to 2 and a label that convert
 * maps text back to.
 */
package com.pellevex.decimator.model.trace;

public enum FrequencyRendering {
	
    ABSOLUTE(0) {
        public String toString() {
        	return "Absolute";
        }
    },
    SHIFTED(1) {
    	public String toString() {
        	return "Shifted";
        }
    },
	OVERLAY(2) {
    	public String toString() {
        	return "Overlay";
        }
    };
    
	
	private final int _value;
	
	private FrequencyRendering(int value) {
		this._value = value;
	}
	
	public int getValue() {
		return this._value;
	}
	
	/**
	 * Tries ABSOLUTE, SHIFTED then OVERLAY, ignoring case, so "shifted" yields SHIFTED; text
	 * matching no label returns null, and a null name throws NullPointerException.
	 */
	public static FrequencyRendering convert( String name ) {
		FrequencyRendering fr = null;
		if ( name.equalsIgnoreCase(FrequencyRendering.ABSOLUTE.toString()) )
			fr = FrequencyRendering.ABSOLUTE;
		else if ( name.equalsIgnoreCase(FrequencyRendering.SHIFTED.toString()))
			fr = FrequencyRendering.SHIFTED;
		else if ( name.equalsIgnoreCase(FrequencyRendering.OVERLAY.toString()))
			fr = FrequencyRendering.OVERLAY;
		
		return fr;
	}
}
