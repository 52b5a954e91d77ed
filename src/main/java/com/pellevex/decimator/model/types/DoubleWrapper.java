/*
 * Immutable double holder for subclasses, with numeric ordering, bit-exact equality and
 * locale-formatted strings at two or three decimals. Equality and hashing both use
 * Double.doubleToLongBits, so they agree with each other. They can disagree with compareTo on
 * signed zeros and NaN.
 */
package com.pellevex.decimator.model.types;

import java.text.DecimalFormat;

public abstract class DoubleWrapper implements Comparable<DoubleWrapper> {
    private final double _value;

    public DoubleWrapper(double value) {
        _value = value;
    }

    @Override
    public int compareTo(DoubleWrapper o) {
        double value = getValue();
        double otherValue = o.getValue();

        // Uses primitive comparisons, so 0.0 and -0.0 compare as 0. A NaN on either side fails
        // both tests and yields 1.
        return (value < otherValue ? -1 : (value == otherValue ? 0 : 1));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DoubleWrapper other = (DoubleWrapper) obj;
        // Bit comparison makes NaN equal to NaN but keeps 0.0 and -0.0 unequal, unlike compareTo.
        if (Double.doubleToLongBits(_value) != Double.doubleToLongBits(other._value)) return false;
        return true;
    }

    public double getValue() {
        return _value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(_value);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Formats with the default locale's symbols and at least one integer digit, so 3.14159
        // becomes "3.14" and 0.5 becomes "0.50".
        return String.valueOf((new DecimalFormat("#0.00")).format(_value));
    }

    /**
     * Converts the value to a string with three digits after the decimal point.
     *
     * @return the value as a string with three digits after the decimal point
     */
    public String toThreeDecimalString() {
        return String.valueOf((new DecimalFormat("#0.000")).format(_value));
    }
}
