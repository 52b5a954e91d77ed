package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.PointsPerBlock;
import com.pellevex.decimator.model.settings.Span;

/**
 * Provides the configuration data that is specific to a time domain trace.
 * This object is immutable.
 */
public class ConfigTime implements Cloneable
{
	/** Contains the center frequency of the trace. */
	private final CenterFrequency _centerFrequency;

	/** Contains the number of time blocks in the trace. */
	private final int _numBlocks;

	/** Contains the number of points per time block in the trace. */
	private final PointsPerBlock _pointsPerBlock;

	/** Contains the the frequency span in hertz of the trace. */
	private final Span _span;

// --------------------------- CONSTRUCTOR METHODS ---------------------------

	/**
	 * Creates the configuration.
	 *
	 * @param freq           Contains the center frequency of the trace.
	 * @param span           Contains the the frequency span in hertz of the trace.
	 * @param numBlocks      Contains the number of time blocks of the trace.
	 * @param pointsPerBlock Contains the number of points per time block in the trace.
	 */
	public ConfigTime(final CenterFrequency freq, final Span span, final int numBlocks, final PointsPerBlock pointsPerBlock)
	{
		// numBlocks is a plain int with no range check, so zero or negative counts are stored as
		// given.
		_centerFrequency = freq;

		_span = span;

		_numBlocks = numBlocks;

		_pointsPerBlock = pointsPerBlock;
	}

// --------------------- INTERFACE Cloneable ---------------------

	@Override
	public Object clone()
	{
		try
		{
			// Shallow copy: the clone shares the CenterFrequency, Span and PointsPerBlock objects
			// with the original.
			return super.clone();
		}
		catch (final CloneNotSupportedException e)
		{
			// Unreachable while the class implements Cloneable.
			return null;
		}
	}

// ------------------------- GETTERS/SETTER METHODS --------------------------

	/**
	 * Gets the center frequency of the trace.
	 *
	 * @return The center frequency of the trace.
	 */
	public CenterFrequency getCenterFrequency()
	{
		return _centerFrequency;
	}

	/**
	 * Gets the frequency span in hertz of the trace.
	 *
	 * @return The frequency span in hertz of the trace.
	 */
	public Span getSpan()
	{
		return _span;
	}

	/**
	 * Gets the number of time blocks of the trace.
	 *
	 * @return The number of time blocks of the trace.
	 */
	public int getNumBlocks()
	{
		return _numBlocks;
	}

	/**
	 * Gets the points per block of the trace.
	 *
	 * @return The points per block of the trace.
	 */
	public PointsPerBlock getPointsPerBlock()
	{
		return _pointsPerBlock;
	}
}
