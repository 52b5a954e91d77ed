/*
 * Sends the stop-continuous-abort command and waits until the card shows any reaction. A text
 * reply, a trace, an error or a dropped connection each release the wait. Only a full timeout with
 * none of these leads to the decimator's disconnect-reconnect.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.concurrent.TimeUnit;

public class StopContinuousAbortTransaction extends Transaction {
	public StopContinuousAbortTransaction(Decimator decimator, SessionId sessionId) {
		super(decimator, sessionId);
	}

	@Override
	public void execute(Settings desiredSettings) throws InterruptedException {
		_logger.info("Executing stop continuous abort for session: " + _sessionId.toString() + " for card: " + _decimator.getCardId().toDebugString());
		
		_decimator.getConnection().send(MessageType.STOP_CONTINUOUS_ABORT.getPrefix());
		
		// Waits 1000 ms plus the connection timeout, e.g. 31000 ms for a 30 s setting.
		boolean earlyExit = _countdownLatch.await(getTimeoutMs(desiredSettings), TimeUnit.MILLISECONDS);
		if (!earlyExit) {
			disconnectReconnect();
		}
	}

	@Override
	public Priority getPriority() {
		return Priority.HIGH_SETS;
	}

	@Override
	public int getTimeoutMs(Settings desiredSettings) {
		return 1000 + getConnectionTimeoutInMs(desiredSettings);
	}

	/**
	 * connected() is the one callback here that leaves the wait in place.
	 */
	@Override
	public void connected() {
		// Do nothing
	}

	@Override
	public void connectionLost(String errMsg) {
		// A correct way to abort
		_countdownLatch.countDown();
	}
	
	@Override
	public void messageRxd(String message, long firstFreqInHz, long freqDeltaInHz, float[] values) {
		// Also a correct way to abort
		_countdownLatch.countDown();
	}

	@Override
	public void messageRxd(String message) {
		// A correct way to abort
		_countdownLatch.countDown();
	}
	
	@Override
	public void rxError(String error) {
		// A correct way to abort
		_countdownLatch.countDown();
	}
}
