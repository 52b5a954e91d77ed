package com.pellevex.decimator.controller;

/**
 * The call back interface for informing the listener (normally the GUI) when the controller has a connection and when
 * it loses it.
 */
public interface ConnectionListener
{
	/**
	 * Will be called by the DecimatorController to inform this ConnectionListener that the controller has recovered the
	 * connection to the decimator.
	 */
	public void connected();

	/**
	 * Will be called by the DecimatorController to inform this ConnectionListener that the controller has lost
	 * connection to the decimator.
	 *
	 * @param reason Contains a text description indicating why the controller has disconnected from the decimator. For
	 *               example, it may contain something like "Response Timeout", "User Disconnected" etc.
	 */
	public void disconnected(String reason);
}
