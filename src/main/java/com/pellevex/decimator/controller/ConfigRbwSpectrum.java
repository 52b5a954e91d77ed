package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.FftLength;
import com.pellevex.decimator.model.settings.FftOverlap;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;

/**
 * Provides the configuration data that is specific to a spectrum trace with RBW units. <br>
 * This object is immutable.
 */
public class ConfigRbwSpectrum extends ConfigSpectrum
{
	/** Contains the Number of FFTs that were averaged together at the time of capture. */
	private final NumAverages _numAverages;

// --------------------------- CONSTRUCTOR METHODS ---------------------------

	/**
	 * Creates the configuration.
	 *
	 * @param freq      The center frequency of the trace.
	 * @param span      The the frequency span in hertz of the trace.
	 * @param rbw       The resolution bandwidth (RBW) that the user chose.
	 * @param window    The shape of the filter window that is applied to the IQ data samples prior to converting them
	 *                  to a spectrum trace.
	 * @param overlap   The overlap percentage at the time of capture.
	 * @param numAvgs   Number of FFTs that were averaged together at the time of capture.
	 * @param fftLength The number of FFT points at the time of capture.
	 */
	public ConfigRbwSpectrum(final CenterFrequency freq, final Span span, final Rbw rbw, final FftWindow window,
	                  final FftOverlap overlap, final NumAverages numAvgs, final FftLength fftLength)
	{
		// Call super class to initialize fields.
		super(freq, span, rbw, window, overlap, fftLength);

		// The average count is kept here rather than in ConfigSpectrum, because only the RBW form
		// of the spectrum configuration carries it.
		_numAverages = numAvgs;
	}

// ------------------------- GETTERS/SETTER METHODS --------------------------

	/**
	 * Gets the number of FFTs that were averaged together at the time of capture.
	 *
	 * @return The number of FFTs that were averaged together at the time of capture.
	 */
	public NumAverages getNumAverages()
	{
		// Returns the same NumAverages reference that was passed to the constructor, which may be
		// null.
		return _numAverages;
	}
}
