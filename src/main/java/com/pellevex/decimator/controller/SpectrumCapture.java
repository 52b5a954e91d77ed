package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.FftWindow;

/**
 * Provides the configuration data necessary to reproduce spectrum trace (minus RBW) as actually returned by the IA.
 * This object is immutable.
 * It contains supplementary information for use by the calling application.
 */
public class SpectrumCapture
{
	/** Contains whether continuous mode is enabled. */
	private final boolean _continuous;

	/** Contains the center frequency of the trace. */
	private final double _centerFreq;

	/** Contains the number of points in the FFT. */
	private final int _fftLength;

	/** Contains the FFT window type of the trace. */
	private final FftWindow _fftWindow;

	/** Contains the number of FFTs that were averaged together at the time of capture. */
	private final int _numAvgs;

	/** Contains the FFT overlap percentage for the trace. */
	private final double _overlap;

	/** Contains the resolution bandwidth that the user chose for the trace. */
	private final double _rbw;

	/** Contains the the frequency span in hertz of the trace. */
	private final double _span;

// --------------------------- CONSTRUCTOR METHODS ---------------------------

	/**
	 * Creates the capture description.
	 *
	 * @param fftWindow The FFT window type of the trace.
	 * @param rbw       The resolution bandwidth that the user chose for the trace.
	 * @param overlap   The FFT overlap percentage for the trace.
	 * @param numAvgs   The number of FFTs that were averaged together at the time of capture.
	 * @param fftLength The number of points in the FFT.
	 * @param continuous  Whether continuous mode is enabled.
	 * @param centerFreq The center frequency of the trace.
	 * @param span The the frequency span in hertz of the trace.
	 */
	public SpectrumCapture(final FftWindow fftWindow, final double rbw, final double overlap, final int numAvgs,
	                final int fftLength, final boolean continuous, final double centerFreq, final double span)
	{
		// Unlike the Config classes, plain numbers are stored here rather than setting objects,
		// apart from the window.
		_fftWindow = fftWindow;
		_rbw = rbw;

		// The overlap is stored as given; whether it is a percentage or a fraction is not enforced
		// here.
		_overlap = overlap;
		_numAvgs = numAvgs;

		_fftLength = fftLength;
		// The continuous flag is stored alongside the capture values so that the calling
		// application can read it.
		_continuous = continuous;

		_centerFreq = centerFreq;
		_span = span;
	}

// ------------------------- GETTERS/SETTER METHODS --------------------------

	/**
	 * Gets the center frequency of the trace.
	 */
	public double getCenterFreq()
	{
		return _centerFreq;
	}

	/**
	 * Gets the number of points in the FFT.
	 */
	public int getFftLength()
	{
		return _fftLength;
	}

	/**
	 * Gets the FFT window type of the trace.
	 */
	public FftWindow getFftWindow()
	{
		return _fftWindow;
	}

	/**
	 * Gets the number of FFTs that were averaged together at the time of capture.
	 */
	public int getNumAvgs()
	{
		return _numAvgs;
	}

	/**
	 * Gets the FFT overlap percentage for the trace.
	 */
	public double getOverlap()
	{
		return _overlap;
	}

	/**
	 * Gets the resolution bandwidth that the user chose for the trace.
	 */
	public double getRbw()
	{
		return _rbw;
	}

	/**
	 * Gets the frequency span in hertz of the trace.
	 */
	public double getSpan()
	{
		return _span;
	}

	/**
	 * Gets whether continuous mode is enabled.
	 */
	public boolean isContinuous()
	{
		return _continuous;
	}
}
