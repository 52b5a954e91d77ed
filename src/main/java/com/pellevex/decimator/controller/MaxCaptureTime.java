package com.pellevex.decimator.controller;

/**
 * Contains the maximum time for which a spectrum capture may be performed.
 */
public class MaxCaptureTime
{
	/** The maximum time (seconds) for which the spectrum capture may be performed. */
	private final float _timeInSeconds;

// --------------------------- CONSTRUCTOR METHODS ---------------------------

	public MaxCaptureTime(final float timeInSeconds)
	{
		// No check that the time is positive.
		_timeInSeconds = timeInSeconds;
	}

// ------------------------- GETTERS/SETTER METHODS --------------------------

	public float getTimeInSeconds()
	{
		return _timeInSeconds;
	}
}
