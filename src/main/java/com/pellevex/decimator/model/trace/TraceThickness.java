package com.pellevex.decimator.model.trace;

/**
 * The line width of a trace, reference line or frequency line.
 *
 */
public enum TraceThickness
{
	ONE(1),
	TWO(2),
	THREE(3),
	FOUR(4),
	FIVE(5);

	private final int _value;

	private TraceThickness(int value)
	{
		this._value = value;
	}

	/**
	 * Gets the line width in pixels
	 * @return line width in pixels
	 */
	public int getValue()
	{
		return this._value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(_value);
	}

    /**
     * Convert a string to {@link TraceThickness} value.
     * @param value
     * @return {@link TraceThickness}, or null when no width matches
     */
	public static TraceThickness convert(String value)
	{
		// Compares with the digit text from toString, so "3" and " 3 " give THREE while "three"
		// gives null. The value must not be null.
		for (TraceThickness thickness : values()) {
			if (thickness.toString().equals(value.trim())) {
				return thickness;
			}
		}
		return null;
	}
}
