package com.pellevex.decimator.model.types;

import java.text.DecimalFormat;

/**
 * The Power class represents the amount of signal power detected.
 */
public class Power extends DoubleWrapper {
    /**
     * Shared static DecimalFormat; DecimalFormat is not thread-safe, so concurrent calls to
     * toOutputString may interfere.
     */
    public final static DecimalFormat twoDecimal = new DecimalFormat("#0.00");

    public Power(Power other) {
        this(other.getValue());
    }

    public Power(double value) {
        super(value);
    }

    /**
     * Converts the value to a string with three digits after the decimal point.
     *
     * @return the value with three digits after the decimal point
     */
    @Override
    public String toThreeDecimalString() {
        // Same output as the superclass, with no unit appended, unlike Frequency.
        return super.toThreeDecimalString() ;
    }

    /**
     * Converts the value to a string for output
     *
     * @return String the signal power to 2 decimal places
     */
    public String toOutputString() {
        return String.valueOf(twoDecimal.format(getValue()));
    }
}
