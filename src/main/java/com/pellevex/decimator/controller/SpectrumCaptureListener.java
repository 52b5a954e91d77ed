package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.trace.Trace;

/**
 * The call back interface for informing the listener when data requested is received from the decimator (or fails to be received).
 * This is used to provide data for the Spectrum Trace function, which does not require use of the DecimatorControllerListener
 * in order to retrieve a single trace.
 */
public interface SpectrumCaptureListener
{
	/**
	 * Will be called by the controller to return these settings (used by the rx'd trace).
	 *
	 * @param rawCaptureSettings The setting that were used for capture of the received trace(s) (NOT user settings).
	 */
	void rxActualSettings(ConfigSpectrum rawCaptureSettings);

	/**
	 * Will be called by the controller to return an error that occurred during reception of the trace(s).
	 *
	 * @param rxErrorMsg The description of the error (such as OVLD).
	 */
	void rxError(String rxErrorMsg);

	/**
	 * Will be called by the controller to return the received trace.
	 *
	 * @param trace The received trace (to be processed by the calling application).
	 */
	void rxTrace(Trace trace);
}
