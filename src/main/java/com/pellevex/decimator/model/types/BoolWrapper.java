/*
 * Immutable boolean holder for subclasses. Ordering puts false before true; equality requires the
 * same runtime class and value; hash codes are 1262 for true and 1268 for false.
 */
package com.pellevex.decimator.model.types;

public abstract class BoolWrapper implements Comparable<BoolWrapper> {
    private final boolean _value;

    public BoolWrapper(boolean value) {
        _value = value;
    }

    @Override
    public int compareTo(BoolWrapper other) {
        boolean value = getValue();
        boolean otherValue = other.getValue();

        // Equal values give 0. Otherwise only this value decides the sign, so true compared with
        // false is 1.
        if (otherValue == value) return 0;
        if (value) return 1;
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Matching on getClass keeps two different subclasses unequal even when both hold the same
        // boolean.
        if (getClass() != obj.getClass()) return false;
        BoolWrapper other = (BoolWrapper) obj;
        if (_value != other._value) return false;
        return true;
    }

    public boolean getValue() {
        return _value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (_value ? 1231 : 1237);
        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(_value);
    }
}
