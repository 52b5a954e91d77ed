package com.pellevex.decimator.model.trace;

/**
 * Whether a trace is shown or hidden.
 *
 */
public enum TraceVisibility
{
    /** Show **/
	SHOW(0) {
		@Override
		public String toString() { return "Show"; }
	},
    /** Hide **/
	HIDE(1) {
		@Override
		public String toString() { return "Hide"; }
	};

	private final int _value;

	// enum ////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * @param value
	 */
	private TraceVisibility(int value)
	{
		// The int value is fixed per constant (SHOW 0, HIDE 1) and does not depend on declaration
		// order.
		this._value = value;
	}

	/**
	 * Gets the int value of a {@link TraceVisibility} object
	 * @return int value of this {@link TraceVisibility} object
	 */
	public int getValue()
	{
		return this._value;
	}

    // static //////////////////////////////////////////////////////////////
    /**
     * Convert an string to {@link TraceVisibility} value.
     * Case insensitive.
     * @param value
     * @return {@link TraceVisibility}
     */
	public static TraceVisibility convert(String value)
	{
		TraceVisibility result = null;
		// Matches against the display names "Show" and "Hide", not the constant names; any other
		// text returns null, and a null argument throws.
		if (value.equalsIgnoreCase(SHOW.toString())) {
			result = SHOW;
		} else if (value.equalsIgnoreCase(HIDE.toString())) {
			result = HIDE;
		}
		return result;
	}
}
