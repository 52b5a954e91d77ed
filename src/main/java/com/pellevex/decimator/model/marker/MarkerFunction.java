/*
 * Seven constants, numbered 0 through 6 in declaration order, each overriding toString with
 * readable text, so name() and toString() differ.
 */
package com.pellevex.decimator.model.marker;

/**
 * MarkerFunction
 *
 * Marker operations, each with a numeric value and a display name.
 */


public enum MarkerFunction {

    NOTHING(0) {
        @Override
        public String toString() {
            return "";
        }
    },
    PEAK_SEARCH(1) {
        @Override
        public String toString() {
            return "Peak Search";
        }
    },
    NEXT_LOWER_PEAK(2) {
        @Override
        public String toString() {
            return "Next Lower Peak";
        }
    },
    NEXT_PEAK_RIGHT(3) {
        @Override
        public String toString() {
            return "Next Peak Right";
        }
    },
    NEXT_PEAK_LEFT(4) {
        @Override
        public String toString() {
            return "Next Peak Left";
        }
    },
    MARKER_TO_CENTER_FREQUENCY(5) {
        @Override
        public String toString() {
            return "Marker to Center Frequency";
        }
    },
    MARKER_TO_REFERENCE_LEVEL(6) {
        @Override
        public String toString() {
            return "Marker to Reference Level";
        }
    }
    ;

    /**
     * Set explicitly for each constant; it equals ordinal() for every constant here, but reading
     * it through getValue keeps stored codes stable if constants are reordered.
     */
    private final int _value;

    private MarkerFunction(int value) {
        _value = value;
    }

    /**
     * Unlike MarkerShape, MarkerStyle and MarkerTrace, this enum has no convert from display text.
     */
    public int getValue() {
        return _value;
    }
}
