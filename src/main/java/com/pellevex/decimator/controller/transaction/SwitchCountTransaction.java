/*
 * Reads the card's switch count. execute sends the request and waits on the inherited latch. The
 * text reply is parsed into a SwitchCount setting and handed to the decimator's settings
 * listeners, and that releases the wait. If nothing arrives within one second past the connection
 * timeout, the decimator disconnects and reconnects.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.SwitchCount;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SwitchCountTransaction extends Transaction {
	private Priority _priority = Priority.NORMAL_GETS;
	
	public SwitchCountTransaction(Decimator decimator, SessionId sessionId) {
		super(decimator, sessionId);
	}
	
	public SwitchCountTransaction(Decimator decimator, SessionId sessionId, Priority priority) {
		// Chains to the two-argument constructor, then replaces the NORMAL_GETS default priority.
		this(decimator, sessionId);
		_priority = priority;
	}
	
	@Override
	public void execute(Settings desiredSettings) throws InterruptedException {
		_logger.info("Executing switchcount for session: " + _sessionId.toString() + " for card: " + _decimator.getCardId().toDebugString());
		
		_decimator.getConnection().send(MessageType.SWITCH_COUNT.getPrefix());
		// Waits 1000 ms plus the connection timeout, e.g. 31000 ms for a 30 s setting; false means
		// no reply came in time.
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
	
	public void messageRxd(String message) {
		// Every text reply is taken as the switch count answer; trace and connection callbacks do
		// nothing and never release the wait.
		SwitchCount rxdSwitchCount = Message.extractSwitchCount(message);
		List<Setting> rxdSettings = new ArrayList<Setting>();
		rxdSettings.add(rxdSwitchCount);
		
		_decimator.fireSettingsRxd(rxdSettings);
		_countdownLatch.countDown();
	}
}
