/*
 * Base for one request-reply exchange with a decimator card. A subclass sends its command in
 * execute and blocks on _countdownLatch, which its DataReceiver callbacks count down when the
 * reply arrives, and it calls disconnectReconnect on timeout. The latch starts at count one in the
 * constructor, so once released it no longer blocks.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.DataReceiver;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.util.DecimatorLogger;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

public abstract class Transaction implements DataReceiver {
	protected SessionId _sessionId;
	protected Decimator _decimator;
	protected Setting[] _newSettings;
	protected long _creationTimeMs;
	
	protected CountDownLatch _countdownLatch = null;
	
	protected static Logger _logger = DecimatorLogger.getLogger(Transaction.class.getName());
	
	public Transaction(Decimator decimator, SessionId sessionId) {
		_sessionId = sessionId;
		_decimator = decimator;
		_creationTimeMs = System.currentTimeMillis();
		_countdownLatch = new CountDownLatch(1);
	}
	
	public long getCreationTimeMs() {
		return _creationTimeMs;
	}
	
	public SessionId getSessionId() {
		return _sessionId;
	}
	
	public abstract void execute(Settings desiredSettings) throws InterruptedException;
	
	public abstract Priority getPriority();
	
	public abstract int getTimeoutMs(Settings desiredSettings);
	
	/**
	 * By default errors go straight to the decimator's error listeners and do not release any
	 * wait.
	 */
	public void rxError(String errMsg) {
		_decimator.fireErrorRxd(errMsg);
	}
	
	public void stop() {
		// Do nothing. Some transactions can't be stopped.
	}
	
	/**
	 * Logs the transaction class and session, then hands recovery to the decimator.
	 */
	public void disconnectReconnect() {
		_logger.severe("Timed out on transaction: " + this.getClass().getName() + " for session: " + _sessionId);
		_decimator.disconnectReconnect();
	}
	
	protected static int getConnectionTimeoutInMs(Settings desiredSettings) {
		// The setting is held in seconds, e.g. 30 becomes 30000 ms.
		int connectionTimeoutInS = ((ConnectionTimeout)desiredSettings.getSetting(SettingKey.CONNECTION_TIMEOUT)).getValue();
		return 1000 * connectionTimeoutInS;
	}
}
