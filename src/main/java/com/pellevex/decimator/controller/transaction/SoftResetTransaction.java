/*
 * Sends a soft reset command to the card and waits for the first text reply, with the decimator's
 * disconnect-reconnect as the fallback on timeout. That first reply also starts a repeating timer
 * check. Once the decimator reports itself connected the timer is cancelled. Until then, each tick
 * drops and reopens the connection to the card's address and port. The connection is stored in a
 * field during execute because the timer task uses it later on the timer thread.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Connection;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SoftResetTransaction extends Transaction {
	private Timer _softResetTimer = new Timer();
	private Connection _connection = null;

	public SoftResetTransaction(Decimator decimator, SessionId sessionId) {
		super(decimator, sessionId);
	}

	@Override
	public void execute(Settings desiredSettings) throws InterruptedException {
		_logger.info("Executing soft reset for session: " + _sessionId.toString() + " for card: " + _decimator.getCardId().toDebugString());
		
		_connection = _decimator.getConnection();
		_connection.send(MessageType.RESET.getPrefix() + ":soft");
		
		boolean earlyExit = _countdownLatch.await(getTimeoutMs(desiredSettings), TimeUnit.MILLISECONDS);
		if (!earlyExit) {
			disconnectReconnect();
		}
	}

	@Override
	public Priority getPriority() {
		return Priority.CRITICAL_RESETS_RECOVERS;
	}

	@Override
	public int getTimeoutMs(Settings desiredSettings) {
		// Allows one second beyond the connection timeout setting, e.g. a 30 s setting gives 31000
		// ms.
		return 1000 + getConnectionTimeoutInMs(desiredSettings);
	}

	@Override
	public void connected() {
		// Do nothing
	}

	@Override
	public void connectionLost(String errMsg) {
		// Do nothing
	}
	
	@Override
	public void messageRxd(String message, long firstFreqInHz, long freqDeltaInHz, float[] values) {
		// Do nothing
	}

	@Override
	public void messageRxd(String message) {
		// First run after 3000 ms, then every 3000 ms until a tick finds the decimator connected
		// and cancels the timer.
		_softResetTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (_decimator.isConnected()) {
					_softResetTimer.cancel();
				}
				else {
					_connection.disconnect();
					_connection.connect(_decimator.getCardId().getIpAddress(), _decimator.getCardId().getPort(), _decimator);
				}
			}
		}, 3000, 3000);
		// The wait in execute is released only after the reconnect watch is scheduled.
		_countdownLatch.countDown();
	}
}
