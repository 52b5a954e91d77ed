/*
 * Outcome of an analysis, each with an int code, a display name and a color. The display names are
 * written to the results files, and convert reads them back.
 */
package com.pellevex.decimator.model.carriermonitor.measurement.analysis;

import java.awt.Color;

public enum AnalysisStatus {
	UNKNOWN(0) {
		public String toString() {
			return "Unknown";
		}
		
		public Color getColor() {
			return UNKNOWN_COLOR;
		}
	},
	PASS(1) {
		public String toString() {
			return "Pass";
		}
		
		public Color getColor() {
			return PASS_COLOR;
		}
	},
	FAIL(2) {
		public String toString() {
			return "Fail";
		}
		
		public Color getColor() {
			return FAIL_COLOR;
		}
	};
	
	private final int _value;
	
	/**
	 * An alpha of 100 out of 255 keeps each status color partly transparent.
	 */
	public final static Color UNKNOWN_COLOR = new Color(128, 128, 128, 100);	// Grey
	private final static Color PASS_COLOR = new Color(0, 255, 0, 100);			// Green
	public final static Color FAIL_COLOR = new Color(255, 0, 0, 100);			// Red

	
    private AnalysisStatus(int value) {
    	_value = value;
    }
    
    public int getValue() {
    	return _value;
    }
    
    
    /**
     * Each of the three constants overrides this method, so calls always reach a constant's own
     * color.
     */
    public Color getColor() {
    	return getColor();
    }
    
    
    /**
     * Parses the status column of a results file with case ignored. Any other text gives null.
     */
    public static AnalysisStatus convert(String str) {
    	AnalysisStatus rval = null;
    	
    	if (str.equalsIgnoreCase(UNKNOWN.toString())) {
    		rval = UNKNOWN;
    	}
    	else if (str.equalsIgnoreCase(PASS.toString())) {
    		rval = PASS;
    	}
    	else if (str.equalsIgnoreCase(FAIL.toString())) {
    		rval = FAIL;
    	}
    	
    	return rval;
    }
}
