/*
 * Lists ten marker shapes, numbered 0 through 9, each with readable text from its own toString,
 * and maps that text back to a constant.
 */
package com.pellevex.decimator.model.marker;

public enum MarkerShape {
    PLUS(0) {
        @Override
        public String toString() {
            return "Plus";
        }
    },
    X(1) {
        @Override
        public String toString() {
            return "X";
        }
    },
    DIAMOND(2) {
        @Override
        public String toString() {
            return "Diamond";
        }
    },
    UP_FACING_TRIANGLE(3) {
        @Override
        public String toString() {
            return "Up Facing Triangle";
        }
    },
    DOWN_FACING_TRIANGLE(4) {
        @Override
        public String toString() {
            return "Down Facing Triangle";
        }
    },
    RIGHT_FACING_TRIANGLE(5) {
        @Override
        public String toString() {
            return "Right Facing Triangle";
        }
    },
    LEFT_FACING_TRIANGLE(6) {
        @Override
        public String toString() {
            return "Left Facing Triangle";
        }
    },
    CIRCLE(7) {
        @Override
        public String toString() {
            return "Circle";
        }
    },
    DO_NOT_ENTER(8) {
        @Override
        public String toString() {
            return "Do Not Enter";
        }
    },
    CIRCLE_PLUS(9) {
        @Override
        public String toString() {
            return "Circle Plus";
        }
    };

    /**
     * Explicit code returned by getValue; it equals ordinal() for every constant here, but taking
     * stored codes from getValue keeps them stable if constants are reordered.
     */
    private final int _value;

    private MarkerShape(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

	/**
	 * Returns the shape whose display name matches, ignoring case, or null if none does.
	 */
	public static MarkerShape convert(String str) {
		// Matching uses the toString text, not the constant name: "circle plus" gives CIRCLE_PLUS,
		// but "CIRCLE_PLUS" gives null. Whole strings are compared, so "Circle" cannot match
		// "Circle Plus". A null argument throws NullPointerException.
		MarkerShape markerShape = null;

		// Each branch checks one constant; a new shape needs its own branch here as well as a
		// constant above, or convert returns null for it.
		if (str.equalsIgnoreCase(MarkerShape.PLUS.toString())) {
			markerShape = MarkerShape.PLUS;
		}
		else if (str.equalsIgnoreCase(MarkerShape.X.toString())) {
			markerShape = MarkerShape.X;
		}
		else if (str.equalsIgnoreCase(MarkerShape.DIAMOND.toString())) {
			markerShape = MarkerShape.DIAMOND;
		}
		else if (str.equalsIgnoreCase(MarkerShape.UP_FACING_TRIANGLE.toString())) {
			markerShape = MarkerShape.UP_FACING_TRIANGLE;
		}
		else if (str.equalsIgnoreCase(MarkerShape.DOWN_FACING_TRIANGLE.toString())) {
			markerShape = MarkerShape.DOWN_FACING_TRIANGLE;
		}
		else if (str.equalsIgnoreCase(MarkerShape.RIGHT_FACING_TRIANGLE.toString())) {
			markerShape = MarkerShape.RIGHT_FACING_TRIANGLE;
		}
		else if (str.equalsIgnoreCase(MarkerShape.LEFT_FACING_TRIANGLE.toString())) {
			markerShape = MarkerShape.LEFT_FACING_TRIANGLE;
		}
		else if (str.equalsIgnoreCase(MarkerShape.CIRCLE.toString())) {
			markerShape = MarkerShape.CIRCLE;
		}
		else if (str.equalsIgnoreCase(MarkerShape.DO_NOT_ENTER.toString())) {
			markerShape = MarkerShape.DO_NOT_ENTER;
		}
		else if (str.equalsIgnoreCase(MarkerShape.CIRCLE_PLUS.toString())) {
			markerShape = MarkerShape.CIRCLE_PLUS;
		}
		return markerShape;
	}
}
