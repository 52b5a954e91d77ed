/*
 * Names the trace a marker reads, as six constants with codes 0 through 5 and readable text, plus
 * a convert from that text back to a constant.
 */
package com.pellevex.decimator.model.marker;

 public enum MarkerTrace {
    CURRENT(0) {
        @Override
        public String toString() {
            return "Current";
        }
    },
    CROSS_POL(1) {
        @Override
        public String toString() {
            return "Cross Pol";
        }
    },
    /**
     * From here on the display text and the code differ: ONE shows as "1" but has value 2, so
     * convert("3") gives THREE, whose getValue is 4.
     */
    ONE(2) {
        @Override
        public String toString() {
            return "1";
        }
    },
    TWO(3) {
        @Override
        public String toString() {
            return "2";
        }
    },
    THREE(4) {
        @Override
        public String toString() {
            return "3";
        }
    },
    FOUR(5) {
        @Override
        public String toString() {
            return "4";
        }
    };

    private final int _value;

    private MarkerTrace(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Returns the trace whose display name matches, ignoring case, or null if none does.
     */
    public static MarkerTrace convert(String str) {
        // Matching uses the display text, so "cross pol" with its space works while "CROSS_POL"
        // returns null; a null argument throws NullPointerException.
        MarkerTrace markerTrace = null;

        if (str.equalsIgnoreCase(CURRENT.toString())) {
            markerTrace = CURRENT;
        }
        else if (str.equalsIgnoreCase(CROSS_POL.toString())) {
            markerTrace = CROSS_POL;
        }
        else if (str.equalsIgnoreCase(ONE.toString())) {
            markerTrace = ONE;
        }
        else if (str.equalsIgnoreCase(TWO.toString())) {
            markerTrace = TWO;
        }
        else if (str.equalsIgnoreCase(THREE.toString())) {
            markerTrace = THREE;
        }
        else if (str.equalsIgnoreCase(FOUR.toString())) {
            markerTrace = FOUR;
        }
        return markerTrace;
    }
}
