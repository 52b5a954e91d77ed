/*
 * Enumerates the state operations Capture, Clear, Recall, View and Name plus a no-op, each
 * carrying a fixed integer code and its own display text.
 */
package com.pellevex.decimator.model.state;

public enum State {
    DO_NOTHING(0) {
        public String toString() {
            return "";
        }
    }, 
    CAPTURE(1) {
        public String toString() {
            return "Capture";
        }
    }, 
    CLEAR(2) {
        public String toString() {
            return "Clear";
        }
    },
    RECALL(3) {
        public String toString() {
            return "Recall";
        }
    },
    VIEW(4) {
        public String toString() {
            return "View";
        }
    },
    NAME(5) {
        public String toString() {
            return "Name";
        }
    };
    
    /**
     * Codes run 0 to 5 in declaration order, so getValue matches ordinal() for every constant;
     * DO_NOTHING displays as empty text.
     */
    private final int _value;
    
    private State(int value) {
        this._value = value;
    }
    
    public int getValue() {
        return this._value;
    }
}
