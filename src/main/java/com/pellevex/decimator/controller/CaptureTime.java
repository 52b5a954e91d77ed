package com.pellevex.decimator.controller;

/**
 * Contains the time taken for a spectrum capture to complete.
 */
public class CaptureTime
{
	/** The time in seconds spent by the spectrum capture itself. */
	private final float _selfTimeInSeconds;
	/** The total time in seconds for which the spectrum capture was performed. */
	private final float _totalTimeInSeconds;

// --------------------------- CONSTRUCTOR METHODS ---------------------------

	public CaptureTime(final float selfTimeInSeconds, final float totalTimeInSeconds)
	{
		// Both values are stored as given; the constructor does not check that the self time is no
		// greater than the total time.
		_selfTimeInSeconds = selfTimeInSeconds;
		_totalTimeInSeconds = totalTimeInSeconds;
	}

// ------------------------- GETTERS/SETTER METHODS --------------------------

	public float getSelfTimeInSeconds()
	{
		return _selfTimeInSeconds;
	}

	/**
	 * Read-only value; the class has no setters, so an instance never changes after construction.
	 */
	public float getTotalTimeInSeconds()
	{
		return _totalTimeInSeconds;
	}
}
