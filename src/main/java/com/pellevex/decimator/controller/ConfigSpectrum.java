package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.FftLength;
import com.pellevex.decimator.model.settings.FftOverlap;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;

/**
 * Provides the configuration data that is common to spectrum captures based on settings (not actuals echoed back from
 * the decimator). <br>
 * This object is immutable.
 */
public abstract class ConfigSpectrum implements Cloneable
{
	/** The Rectangular FFT Window Type. */
	public static final String FFT_WINDOW_TYPE_RECTANGULAR = "Rectangular";
	/** The FlatTop FFT Window Type. */
	public static final String FFT_WINDOW_TYPE_FLATTOP = "Flattop";
	/** The Blackman-Harris FFT Window Type. */
	public static final String FFT_WINDOW_TYPE_BLACKMAN_HARRIS = "Blackman-Harris";
	/** The Hamming FFT Window Type. */
	public static final String FFT_WINDOW_TYPE_HAMMING = "Hamming";
	/** The Hanning FFT Window Type. */
	public static final String FFT_WINDOW_TYPE_HANNING = "Hanning";
	/**The Starting bin size of the IADC. */
	public static final double IADC_DEFAULT_BIN_SIZE = 259148.31606217616;
	/**The Starting number of points in the FFT. */
	public static final int IADC_DEFAULT_FFT = 256;
	/**The maximum span supported by the IADC. */
	public static final int IADC_MAX_SPAN = 50000000;
	/**The maximum span supported by the decimator. */
	public static final int GUI_MAX_SPAN = 1200000000;
	/**maximum marker frequency */
	public static final double MAX_MARKER_VAL = 2.15E9;
	/**minimum marker frequency */
	public static final double MIN_MARKER_VAL = 950E6;
	/**Nominal sampling frequency. */
	public static final double NOMINAL_SAMPLING_FREQ = 65E6;
	/** Contains the center frequency of the trace. */
	private final CenterFrequency _centerFrequency;

	/**Contains the FFT length for the trace. */
	private final FftLength _fftLength;

	/**Contains the FFT overlap percentage for the trace. */
	private final FftOverlap _overlap;

	/** Contains the resolution bandwidth that the user chose for the trace. */
	private final Rbw _rbw;

	/** Contains the the frequency span in hertz of the trace. */
	private final Span _span;

	/** Contains the FFT window type of the trace. */
	private final FftWindow _window;

// --------------------------- CONSTRUCTOR METHODS ---------------------------

	/**
	 * Creates the configuration.
	 *
	 * @param freq      Contains the center frequency of the trace.
	 * @param span      Contains the the frequency span in hertz of the trace.
	 * @param rbw       Contains the resolution bandwidth that the user chose for the trace.
	 * @param window    Contains the FFT window type of the trace.
	 * @param overlap   Contains the FFT overlap percentage for the trace.
	 * @param fftLength Contains the FFT length for the trace.
	 */
	public ConfigSpectrum(final CenterFrequency freq, final Span span, final Rbw rbw, final FftWindow window,
	               final FftOverlap overlap, final FftLength fftLength)
	{
		// Fields are assigned straight from the arguments with no null or range checks, so every
		// getter may return null.
		_centerFrequency = freq;
		_fftLength = fftLength;
		_overlap = overlap;
		_rbw = rbw;
		_span = span;
		_window = window;
	}

// --------------------- INTERFACE Cloneable ---------------------

	@Override
	public Object clone()
	{
		try
		{
			// Object.clone gives a shallow copy, so the clone shares the same setting objects as
			// the original; this is sufficient only while those fields are final.
			return super.clone();
		}
		catch (final CloneNotSupportedException e)
		{
			// Unreachable while this class implements Cloneable; the null return only covers the
			// checked exception that the signature requires.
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
	 * Gets the FFtLength of the trace.
	 *
	 * @return The FFT length of the trace.
	 */
	public FftLength getFftLength()
	{
		return _fftLength;
	}

	/**
	 * Gets the FFtOverlap of the trace.
	 *
	 * @return The FFtOverlap of the trace.
	 */
	public FftOverlap getFftOverlap()
	{
		return _overlap;
	}

	/**
	 * Gets the FFT window type of the trace.
	 *
	 * @return The FFT window type of the trace.
	 */
	public FftWindow getFftWindow()
	{
		return _window;
	}

	/**
	 * Gets the resolution bandwidth that the user chose for the trace.
	 *
	 * @return bandwidth The resolution bandwidth that the user chose for the trace.
	 */
	public Rbw getRBW()
	{
		return _rbw;
	}

	/**
	 * Gets the frequency span in hertz of the trace.
	 *
	 * @return The the frequency span in hertz of the trace.
	 */
	public Span getSpan()
	{
		return _span;
	}
}
