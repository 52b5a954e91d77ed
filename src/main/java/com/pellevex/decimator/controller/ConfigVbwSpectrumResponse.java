package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.Vbw;

/**
 * Provides the configuration data that is specific to a spectrum trace with VBW units. <br>
 * This object is immutable.
 */
public class ConfigVbwSpectrumResponse extends ConfigSpectrumResponse
{
	/** Contains the number of FFTs that were averaged together at the time of capture. */
	private final NumAverages _numAverages;

	/** Contains the video bandwidth that was used for this trace. */
	private final Vbw _vbw;

// --------------------------- CONSTRUCTOR METHODS ---------------------------

	/**
	 * Creates the configuration response.
	 *
	 * @param freq      Contains the center frequency of the trace.
	 * @param span      Contains the the frequency span in hertz of the trace.
	 * @param rbw       Contains the resolution bandwidth that the user chose for the trace.
	 * @param vbw       Contains the video bandwidth that was used for this trace.
	 * @param numAvgs   Contains the number of FFTs that were averaged together at the time of capture.
	 */
	public ConfigVbwSpectrumResponse(final CenterFrequency freq, final Span span, final Rbw rbw,
	                          final Vbw vbw, final NumAverages numAvgs)
	{
		// Call super class to initialize fields.
		super(freq, span, rbw);

		// Unlike ConfigVbwSpectrum, this response form carries both the VBW and the average count.
		_vbw = vbw;
		// Stored as given; null is allowed here and is not checked.
		_numAverages = numAvgs;
	}

// ------------------------- GETTERS/SETTER METHODS --------------------------

	/**
	 * Gets the video bandwidth that was used for this trace.
	 *
	 * @return The video bandwidth that was used for this trace.
	 */
	public Vbw getVbw()
	{
		return _vbw;
	}

	/**
	 * Gets the number of FFTs that were averaged together at the time of capture.
	 *
	 * @return The number of FFTs that were averaged together at the time of capture.
	 */
	public NumAverages getNumAverages()
	{
		return _numAverages;
	}
}
