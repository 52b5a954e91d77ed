package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.iqdata.IqData;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.trace.Trace;

import java.util.List;

/**
 * The call back interface for a listener (typically, but not necessarily, the GUI) to receive notification from the controller
 * when requested configuration or data has been returned by the controller, when an error occurs, or when other
 * conditions exist (such as connection lost).
 */
public interface DecimatorControllerListener
{
	/**
	 * Will be called by the controller to inform this listener that the controller has lost connection to the decimator.
	 *
	 * @param reason Textual description indicating why the controller has disconnected from the decimator. For
	 *               example, it may contain something like "Response Timeout" or "Receive Error" etc.
	 */
	void connectionLost(String reason);

	/**
	 * Will be called by the controller to inform this listener that the controller has connected to the decimator. This provides
	 * similar functionality to ConnectionListener.
	 */
	void connected();

	/**
	 * Will be called by the controller to return the requested settings.
	 *
	 * @param settings The list of the settings retrieved from the decimator. These are actuals that were returned from
	 *                 the decimator.
	 */
	void settingsRxd(List<Setting> settings);

	/**
	 * Will be called by the controller to return the requested trace.
	 *
	 * @param trace The trace that was derived from the data received from the decimator, as well as the current settings of the plot,
	 *              such as f_sample (used for calculation of frequencies for times domain traces), detector, averaging etc.
	 */
	void traceRxd(Trace trace);

	/**
	 * Will be called by the controller to return the requested IQ data.
	 *
	 * @param iqData The IQData that was derived from the data received from the decimator.
	 */
	void iqDataRxd(IqData iqData);

	/**
	 * Will be called by the controller to return an error that occurred during reception of the trace or IQ data;
	 * typically this will be an overload event detected by the decimator.
	 *
	 * @param rxErrorMsg The description of the error (such as OVLD).
	 */
	void rxError(String rxErrorMsg);

	/**
	 * Will be called by the controller if a timeout occurs during waiting for a trace.
	 */
	void traceAcquisitionTimedOut();

	/**
	 * Will be called by the controller to indicate that a trace is being acquired.
	 *
	 * @param currentTimeMs   The current system time (ms)
	 */
	void traceBeingAcquired(long currentTimeMs);

	/**
	 * Will be called by the controller to indicate that the decimator has been locked, and the IP address of the host that
	 * performed the lock operation.
	 *
	 * @param ip The IP address that has performed the lock of the decimator.
	 */
	void locked(String ip);

	/**
	 * Will be called by the controller to indicate that the decimator has been unlocked.
	 */
	void unlocked();

	/**
	 * Will be called by the controller to indicate that the decimator's licensed features have been received.
	 */
	void licensedFeaturesRxd();
}
