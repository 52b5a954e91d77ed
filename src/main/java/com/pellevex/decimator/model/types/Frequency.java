/*
 * Frequency value tagged with the unit it was entered in, extending the double holder. Conversions
 * go through FrequencyUnit, whose convert maps a value from a given unit into the receiving unit.
 * The stored number is always in the stored unit. The per-unit getters and the string methods
 * convert on demand rather than caching. Equality requires the same unit, then compares the values
 * scaled to hertz.
 */
package com.pellevex.decimator.model.types;

import java.text.DecimalFormat;

/**
 * The Frequency class represents a frequency value in different units of
 * measure.
 */
public class Frequency extends DoubleWrapper {
    /**
     * The unit of the value held by the superclass. Constructors do not check it for null; equals
     * and hashCode handle null, while toString and the conversion getters would fail on it.
     */
    private final FrequencyUnit _frequencyUnit;

    public Frequency(Frequency other) {
        this(other.getValue(), other.getFrequencyUnit());
    }

    /**
     * Rescales into the requested unit. For example, 1.5 GHz copied with MHZ stores 1500.0 and
     * MHZ: MHZ.convert calls GHZ.toMHz(1.5), which multiplies by 1000.
     */
    public Frequency(Frequency other, FrequencyUnit frequencyUnit) {
        super(frequencyUnit.convert(other.getValue(), other.getFrequencyUnit()));
        _frequencyUnit = frequencyUnit;
    }

    public Frequency(double value, FrequencyUnit frequencyUnit) {
        super(value);
        _frequencyUnit = frequencyUnit;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        Frequency other = (Frequency) obj;

        // Two null units count as equal without comparing values.
        if (_frequencyUnit == null && other._frequencyUnit == null) {
            return true; // both units null
        } else {
            if (_frequencyUnit == null || other._frequencyUnit == null) {
                return false; // one unit null
            } else {
                // Units must match first, so 1 GHz and 1000 MHz are not equal even though their
                // hertz values match.
                if (getFrequencyUnit() != other.getFrequencyUnit()) {
                    return false; // units different
                } else {
                    // With the units already equal, this compares the two values after scaling
                    // both to hertz.
                    if (FrequencyUnit.HZ.convert(getValue(), getFrequencyUnit())
                            != FrequencyUnit.HZ.convert(other.getValue(), other.getFrequencyUnit())) {
                        return false;
                    }
                }
            }
        }
        return true;

    }

    public FrequencyUnit getFrequencyUnit() {
        return _frequencyUnit;
    }

    public double getValueGHz() {
        return FrequencyUnit.GHZ.convert(getValue(), getFrequencyUnit());
    }

    public double getValueHz() {
        return FrequencyUnit.HZ.convert(getValue(), getFrequencyUnit());
    }

    public double getValueMHz() {
        return FrequencyUnit.MHZ.convert(getValue(), getFrequencyUnit());
    }

    public double getValuekHz() {
        return FrequencyUnit.KHZ.convert(getValue(), getFrequencyUnit());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Folds in the superclass hash of the raw value and then the value's bits again. Equal
        // objects share the unit and the value, so their hashes still match.
        int result = super.hashCode();
        result = prime * result
                + ((_frequencyUnit == null) ? 0 : _frequencyUnit.hashCode());
        long temp;
        temp = Double.doubleToLongBits(getValue());
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Prints the raw double in its own unit, for example "1500.0 MHz".
        return getValue() + " " + getFrequencyUnit().toString();
    }

    /**
     * Converts the value to a string and in desired unit
     *
     * @param unit the unit to express the value in
     * @return String of frequency
     */
    public String toValueString(FrequencyUnit unit) {
        // A null or unlisted unit falls through every branch and returns this empty string.
        String stringValue = "";

        if (unit == FrequencyUnit.GHZ) {
            // "#.###" keeps at most three decimals and drops trailing zeros, so 2.4500 GHz prints
            // as "2.45".
            stringValue = (new DecimalFormat("#.###")).format(getValueGHz());
        } else if (unit == FrequencyUnit.MHZ) {
            stringValue = (new DecimalFormat("#.###")).format(getValueMHz());
        } else if (unit == FrequencyUnit.KHZ) {
            stringValue = (new DecimalFormat("#.###")).format(getValuekHz());
        } else if (unit == FrequencyUnit.HZ) {
            // Hertz is rounded to a whole number through Math.round, so 1234.6 Hz becomes "1235".
            stringValue = String.valueOf(Math.round(getValueHz()));
        }

        return stringValue;
    }

    /**
     * Converts the value to a string for display to the user
     *
     * @param unit the unit to express the value in
     * @return String of frequency
     */
    public String toDisplayString(FrequencyUnit unit) {
        String stringValue = "";
        if (unit == FrequencyUnit.GHZ) {
            // GHz alone allows four decimals; the other units keep three.
            DecimalFormat dec = new DecimalFormat("#.####");
            stringValue = dec.format(getValueGHz()) + " " + unit.toString();
        } else if (unit == FrequencyUnit.MHZ) {
            DecimalFormat dec = new DecimalFormat("#.###");
            stringValue = dec.format(getValueMHz()) + " " + unit.toString();
        } else if (unit == FrequencyUnit.KHZ) {
            DecimalFormat dec = new DecimalFormat("#.###");
            stringValue = dec.format(getValuekHz()) + " " + unit.toString();
        } else if (unit == FrequencyUnit.HZ) {
            stringValue = String.valueOf(Math.round(getValueHz())) + " " + unit.toString();
        }
        return stringValue;
    }

    public double getValue(FrequencyUnit unit) {
        // Stays 0 when the unit is null or matches no branch.
        double freq = 0;

        if (unit == FrequencyUnit.GHZ) {
            freq = getValueGHz();
        } else if (unit == FrequencyUnit.MHZ) {
            freq = getValueMHz();
        } else if (unit == FrequencyUnit.KHZ) {
            freq = getValuekHz();
        } else if (unit == FrequencyUnit.HZ) {
            freq = getValueHz();
        }
        return freq;
    }

    /**
     * Converts the value to a string with three digits after the decimal point.
     *
     * @return the value and unit with three digits after the decimal point
     */
    @Override
    public String toThreeDecimalString() {
        // Adds the unit label after the inherited three-decimal number, for example "1.500 GHz".
        return super.toThreeDecimalString() + " " + getFrequencyUnit().toString();
    }
}
