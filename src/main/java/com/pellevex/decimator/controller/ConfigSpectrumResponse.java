package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;

/**
 * Provides the configuration data that is common to a spectrum trace response. <br>
 * This object is immutable.
 */
public abstract class ConfigSpectrumResponse implements Cloneable
{
	/** Contains the center frequency of the trace. */
	private final CenterFrequency _centerFrequency;
	/** Contains the resolution bandwidth that the user chose for the trace. */
	private final Rbw _rbw;
	/** Contains the the frequency span in hertz of the trace. */
	private final Span _span;

	// --------------------------- CONSTRUCTOR METHODS ---------------------------

	/**
	 * Creates the configuration response.
	 *
	 * @param freq Contains the center frequency of the trace
	 * @param span Contains the the frequency span in hertz of the trace
	 * @param rbw  Contains the resolution bandwidth that the user chose for the trace
	 */
	public ConfigSpectrumResponse(final CenterFrequency freq, final Span span, final Rbw rbw)
	{
		// Assigned as given with no checks; subclasses must pass these three values through
		// super().
		_centerFrequency = freq;
		_span = span;
		_rbw = rbw;
	}

	// --------------------------- INTERFACE Cloneable ---------------------------
	@Override
	public Object clone()
	{
		try
		{
			// Shallow copy: subclass fields such as list references are shared with the original,
			// not duplicated.
			return super.clone();
		}
		catch (final CloneNotSupportedException e)
		{
			// Only reached if Cloneable is removed from the hierarchy; callers would then receive
			// null.
			return null;
		}
	}

	// ------------------------- GETTERS/SETTER METHODS --------------------------

	/**
	 * Gets the center frequency of the trace.
	 */
	public CenterFrequency getCenterFrequency()
	{
		return _centerFrequency;
	}

	/**
	 * Gets the resolution bandwidth that the user chose for the trace.
	 */
	public Rbw getRBW()
	{
		return _rbw;
	}

	/**
	 * Gets the frequency span in hertz of the trace.
	 */
	public Span getSpan()
	{
		return _span;
	}
}
