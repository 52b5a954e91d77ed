/*
 * Four marker styles, numbered 0 through 3, with readable text for each constant and a convert
 * that maps that text back, ignoring case.
 */
package com.pellevex.decimator.model.marker;

public enum MarkerStyle {
    OFF(0) {
        @Override
        public String toString() {
            return "Off";
        }
    },
	NORMAL(1) {
        @Override
        public String toString() {
            return "Normal";
        }
    },
	DELTA(2) {
        @Override
        public String toString() {
            return "Delta";
        }
    },
	/**
	 * Displays as "CrossPol", so convert("crosspol") finds it while convert("COPOL_CROSSPOL")
	 * returns null.
	 */
	COPOL_CROSSPOL(3) {
        @Override
        public String toString() {
            return "CrossPol";
        }
    };

    private final int _value;

    private MarkerStyle(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

	public static MarkerStyle convert(String str) {
		// Returns null when no text matches; a null argument throws NullPointerException.
		MarkerStyle markerStyle = null;

		if (str.equalsIgnoreCase(MarkerStyle.OFF.toString())) {
			markerStyle = MarkerStyle.OFF;
		}
		else if (str.equalsIgnoreCase(MarkerStyle.NORMAL.toString())) {
			markerStyle = MarkerStyle.NORMAL;
		}
		else if (str.equalsIgnoreCase(MarkerStyle.DELTA.toString())) {
			markerStyle = MarkerStyle.DELTA;
		}
		else if (str.equalsIgnoreCase(MarkerStyle.COPOL_CROSSPOL.toString())) {
			markerStyle = MarkerStyle.COPOL_CROSSPOL;
		}
		return markerStyle;
	}
}
