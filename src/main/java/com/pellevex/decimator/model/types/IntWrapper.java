/*
 * Holds one int for subclasses to give meaning to, and derives equality, hashing, ordering and
 * text from that int alone.
 */
package com.pellevex.decimator.model.types;

/**
 * Base for immutable int value types; equality requires the same concrete subclass.
 */
public abstract class IntWrapper implements Comparable<IntWrapper> {
    private final int _value;

    public IntWrapper(int value) {
        _value = value;
    }

    @Override
    public int compareTo(IntWrapper other) {
        // Ordering looks at the int only, whatever the subclasses.
        return Integer.compare(getValue(), other.getValue());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Two different subclasses holding the same int are unequal, since the classes must match.
        if (getClass() != obj.getClass()) return false;
        IntWrapper other = (IntWrapper) obj;
        return _value == other._value;
    }

    public int getValue() {
        return _value;
    }

    @Override
    public int hashCode() {
        // Equal wrappers hold equal ints and so get equal hashes; a value of 5 hashes to 36.
        return 31 + _value;
    }

    @Override
    public String toString() {
        return String.valueOf(_value);
    }
}
