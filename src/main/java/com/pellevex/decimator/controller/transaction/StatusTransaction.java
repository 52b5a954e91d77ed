/*
 * Asks the card for its status and waits for the reply, which is parsed into a DecimatorStatus
 * setting and passed to the decimator's settings listeners. execute sends the request and blocks
 * on the inherited latch, and the text callback does the parsing and releases it. If no reply
 * arrives within the timeout, the decimator disconnects and reconnects.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.DecimatorStatus;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatusTransaction extends Transaction {
	private Priority _priority = Priority.IDLE_STATUS_PINGS;

	public StatusTransaction(Decimator decimator, SessionId sessionId) {
		super(decimator, sessionId);
	}
	
	/**
	 * Lets a caller run the same status query at a priority other than the idle-ping default.
	 */
	public StatusTransaction(Decimator decimator, SessionId sessionId, Priority priority) {
		super(decimator, sessionId);
		_priority = priority;
	}

	@Override
	public void execute(Settings desiredSettings) throws InterruptedException {
		_logger.info("Executing getStatus for session: " + _sessionId.toString() + " for card: " + _decimator.getCardId().toDebugString());
		
		_decimator.getConnection().send(MessageType.STATUS.getPrefix());
		// True when messageRxd counted down in time; false after 1000 ms plus the connection
		// timeout, e.g. 31000 ms for a 30 s setting.
		boolean earlyExit = _countdownLatch.await(getTimeoutMs(desiredSettings), TimeUnit.MILLISECONDS);
		if (!earlyExit) {
			disconnectReconnect();
		}
	}

	@Override
	public Priority getPriority() {
		return _priority;
	}

	@Override
	public int getTimeoutMs(Settings desiredSettings) {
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
		// Any text reply is taken as the status answer; the trace and connection callbacks do
		// nothing and never release the wait.
		DecimatorStatus decimatorStatus = Message.extractStatus(message);
		List<Setting> rxdSettings = new ArrayList<Setting>();
		rxdSettings.add(decimatorStatus);
		
		_decimator.fireSettingsRxd(rxdSettings);
		_countdownLatch.countDown();
	}
}
