/*
 * Names the kinds of value an analysis parameter can hold, each with a fixed int code and a
 * display name; convert turns display-name text back into a constant.
 */
package com.pellevex.decimator.model.carriermonitor.measurement.analysis;

public enum AnalysisParameterType {
	STRING(0) {
		public String toString() {
			return "String";
		}
	},
	INTEGER(1) {
		public String toString() {
			return "Integer";
		}
	},
	DOUBLE(2) {
		public String toString() {
			return "Double";
		}
	};
	
	
	private final int _value;
	
	
    private AnalysisParameterType(int value) {
    	_value = value;
    }
    
    public int getValue() {
    	return _value;
    }
    
    
    /**
     * Matching ignores case, so "double" gives DOUBLE, while any text that matches none of the
     * three display names, such as "float", gives null.
     */
    public static AnalysisParameterType convert(String str) {
    	AnalysisParameterType rval = null;
    	
    	if (str.equalsIgnoreCase(STRING.toString())) {
    		rval = STRING;
    	}
    	else if (str.equalsIgnoreCase(INTEGER.toString())) {
    		rval = INTEGER;
    	}
    	else if (str.equalsIgnoreCase(DOUBLE.toString())) {
    		rval = DOUBLE;
    	}
    	
    	return rval;
    }
}
