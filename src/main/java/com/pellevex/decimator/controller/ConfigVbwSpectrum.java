package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.FftLength;
import com.pellevex.decimator.model.settings.FftOverlap;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.Vbw;

/**
 * Provides the configuration data that is specific to a spectrum trace with VBW units.
 * This object is immutable.
 */
public class ConfigVbwSpectrum extends ConfigSpectrum
{
	/** Contains the the video bandwidth that was used for this trace. */
	private final Vbw _vbw;

// --------------------------- CONSTRUCTOR METHODS ---------------------------

	/**
	 * Creates the configuration.
	 *
	 * @param freq      Contains the center frequency of the trace.
	 * @param span      Contains the the frequency span in hertz of the trace.
	 * @param rbw       Contains the resolution bandwidth that the user chose for the trace.
	 * @param window    Contains the FFT window type of the trace.
	 * @param overlap   Contains the FFT overlap percentage for the trace.
	 * @param vbw       Contains the video bandwidth that was used for this trace.
	 * @param fftLength Contains the FFT length for the trace.
	 */
	public ConfigVbwSpectrum(final CenterFrequency freq, final Span span, final Rbw rbw, final FftWindow window,
	                  final FftOverlap overlap, final Vbw vbw, final FftLength fftLength)
	{
		// Call super class to initialize fields.
		super(freq, span, rbw, window, overlap, fftLength);

		// The VBW form carries a video bandwidth in place of the average count held by
		// ConfigRbwSpectrum; both subclasses share the fields set in super().
		_vbw = vbw;
	}

// ------------------------- GETTERS/SETTER METHODS --------------------------

	/**
	 * Gets the video bandwidth that was used for this trace.
	 *
	 * @return The video bandwidth that was used for this trace.
	 */
	public Vbw getVbw()
	{
		// Returns the reference given to the constructor, which may be null.
		return _vbw;
	}
}
