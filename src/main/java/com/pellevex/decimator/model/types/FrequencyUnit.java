/*
 * Frequency units from hertz to gigahertz, with constant-specific bodies for every conversion.
 * Each step between adjacent units is a factor of C1 (1000). C2 and C3 are one and two further
 * factors of 1000. convert(d, u) reads d as a value in unit u and returns it in the receiving
 * constant, by calling u's toX method for the receiver. For example, KHZ.convert(3.0, MHZ) calls
 * MHZ.tokHz(3.0), which gives 3000.0. stringTo maps the exact labels printed by toString back to
 * constants.
 */
package com.pellevex.decimator.model.types;

/**
 * The FrequencyUnit class provides various units of frequency.
 */
public enum FrequencyUnit {

    HZ {
        public double toHz(double d) {
            return d;
        }

        public double tokHz(double d) {
            // Dividing by the long constant promotes it to double, so no integer truncation
            // occurs.
            return d / (C1);
        }

        public double toMHz(double d) {
            return d / (C2);
        }

        public double toGHz(double d) {
            return d / (C3);
        }

        // Delegates to the source unit, which knows how to reach hertz from itself.
        public double convert(double d, FrequencyUnit u) {
            return u.toHz(d);
        }

        public String toString() {
            return "Hz";
        }
    },
    KHZ {
        public double toHz(double d) {
            return d * (C1);
        }

        public double tokHz(double d) {
            return d;
        }

        public double toMHz(double d) {
            return d / (C1);
        }

        public double toGHz(double d) {
            return d / (C2);
        }

        public double convert(double d, FrequencyUnit u) {
            return u.tokHz(d);
        }

        public String toString() {
            return "kHz";
        }
    },
    MHZ {
        public double toHz(double d) {
            return d * (C2);
        }

        public double tokHz(double d) {
            return d * (C1);
        }

        public double toMHz(double d) {
            return d;
        }

        public double toGHz(double d) {
            return d / (C1);
        }

        public double convert(double d, FrequencyUnit u) {
            return u.toMHz(d);
        }

        public String toString() {
            return "MHz";
        }
    },
    GHZ {
        public double toHz(double d) {
            return d * (C3);
        }

        public double tokHz(double d) {
            return d * (C2);
        }

        public double toMHz(double d) {
            return d * (C1);
        }

        public double toGHz(double d) {
            return d;
        }

        public double convert(double d, FrequencyUnit u) {
            return u.toGHz(d);
        }

        public String toString() {
            return "GHz";
        }
    };

    /**
     * Each of the four constants overrides this and the four methods below, so these enum-level
     * bodies are not reached through any declared constant.
     */
    public double convert(double d, FrequencyUnit u) {
        throw new AbstractMethodError();
    }

    public double toHz(double d) {
        throw new AbstractMethodError();
    }

    public double tokHz(double d) {
        throw new AbstractMethodError();
    }

    public double toMHz(double d) {
        throw new AbstractMethodError();
    }

    public double toGHz(double d) {
        throw new AbstractMethodError();
    }


    /**
     * C2 and C3 are built from C1 so every factor stays a power of 1000; C3 is 10^9, which needs
     * long rather than int.
     */
    static final long C1 = 1000L;
    static final long C2 = C1 * 1000L;
    static final long C3 = C2 * 1000L;

    /**
     * Matching is case-sensitive and exact, so "mhz" or " MHz" returns null. A null argument
     * throws NullPointerException from the equals call.
     */
    public static FrequencyUnit stringTo(String unit) {
        FrequencyUnit freqUnit = null;
        if (unit.equals("Hz")) {
            freqUnit = FrequencyUnit.HZ;
        } else if (unit.equals("kHz")) {
            freqUnit = FrequencyUnit.KHZ;
        } else if (unit.equals("MHz")) {
            freqUnit = FrequencyUnit.MHZ;
        } else if (unit.equals("GHz")) {
            freqUnit = FrequencyUnit.GHZ;
        }
        return freqUnit;
    }
}
