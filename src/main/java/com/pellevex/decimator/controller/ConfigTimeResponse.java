package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.Frequency;

/**
 * Provides the configuration data that is specific to a time domain trace.
 * This object is immutable.
 */
public class ConfigTimeResponse implements Cloneable
{
	/** Contains the center frequency of the trace. */
	private final CenterFrequency _centerFrequency;

	/** Contains the sampling frequency used for this trace. */
	private final Frequency _samplingFrequency;

	/** Contains the decimation rate set for the IADC. */
	private final int _decimationRate;

	/** Contains the the frequency span in hertz of the trace. */
	private final Span _span;

// --------------------------- CONSTRUCTOR METHODS ---------------------------

	/**
	 * Creates the configuration response.
	 *
	 * @param freq              Contains the center frequency of the trace.
	 * @param span              Contains the the frequency span in hertz of the trace.
	 * @param samplingFrequency Contains the sampling frequency used for this trace.
	 * @param decimationRate    Contains the decimation rate set for the IADC.
	 */
	public ConfigTimeResponse(final CenterFrequency freq, final Span span, final Frequency samplingFrequency,
	                   final int decimationRate)
	{
		// Stored without validation; the decimation rate is kept as a raw int alongside the
		// sampling frequency rather than derived from it.
		_centerFrequency = freq;

		_span = span;

		_samplingFrequency = samplingFrequency;

		_decimationRate = decimationRate;
	}

// --------------------- INTERFACE Cloneable ---------------------

	@Override
	public Object clone()
	{
		try
		{
			// Shallow copy: the clone shares the Frequency and Span objects with the original.
			return super.clone();
		}
		catch (final CloneNotSupportedException e)
		{
			// Unreachable while the class implements Cloneable; the null return only satisfies the
			// checked exception.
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
	 * Gets the sampling frequency for the trace.
	 *
	 * @return The sampling frequency for the trace.
	 */
	public Frequency getSamplingFrequency()
	{
		return _samplingFrequency;
	}

	/**
	 * Gets the decimation rate for the IADC.
	 *
	 * @return The decimation rate for the IADC.
	 */
	public int getDecimationRate()
	{
		return _decimationRate;
	}
}
