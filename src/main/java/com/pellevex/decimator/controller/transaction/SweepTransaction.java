/*
 * Runs a swept spectrum measurement. It configures the card, checks the expected capture time
 * against the connection timeout, starts a single or continuous capture, and then requests data,
 * turning each data reply into a Trace for the decimator's listeners. Each step runs only while
 * _stopped is still false, and stop, a lock error or a refused capture time can set it to skip
 * what follows. Replies arrive through the two messageRxd callbacks. They dispatch on message
 * prefix and count down the latch that the matching send step waits on. The max capture time
 * exchange has its own latch.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.CaptureTime;
import com.pellevex.decimator.controller.ConfigRbwSpectrumResponse;
import com.pellevex.decimator.controller.ConfigVbwSpectrumResponse;
import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.DecimatorConfiguration;
import com.pellevex.decimator.controller.MaxCaptureTime;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.util.AppType;
import com.pellevex.decimator.util.AppTypeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

public class SweepTransaction extends MeasurementTransaction {
	/**
	 * Released by a SET_MAX_CAPTURE_TIME reply; replaced with a fresh latch before each such
	 * request.
	 */
	protected CountDownLatch _maxCaptureTimeCountdownLatch = new CountDownLatch(1);
	
	public SweepTransaction(Decimator decimator, SessionId sessionId, boolean continuous) {
		super(decimator, sessionId, continuous);
	}

	@Override
	public void execute(Settings desiredSettings) throws InterruptedException {
		super.execute(desiredSettings);
		
		_logger.info("Executing a single sweep with continuous mode: " + _continuous + " for session: " + _sessionId.toString() + " for card: " + _decimator.getCardId().toDebugString());
		
		// Every later step checks _stopped again, so a stop raised during any earlier step skips
		// the rest.
		if (!_stopped) {
			sendConfig();
		}
		
		if (!_stopped) {
			sendConfigSpectrum();
		}
		
		// Runs only when the product supports capture time; a refused estimate sets _stopped, so
		// no start command is sent.
		checkForExcessiveCaptureTime();

		if (!_stopped) {
			if (_continuous) {
				sendStartContinuous();
			}
			else {
				sendStartCapture();
			}
		}
		
		if (!_stopped) {
			boolean doAbort = false;
			while (true) {
				try {
					// A new latch per request, so the trace callback releases the wait for this
					// request and not for an earlier one.
					_rxDataCountdownLatch = new CountDownLatch(1);
					sendGetData();
					
					boolean earlyExit = _rxDataCountdownLatch.await(getTimeoutMs(desiredSettings), TimeUnit.MILLISECONDS);
					// On timeout the loop ends. If the device is not locked by another user,
					// cleanUp is told to abort; a locked device ends without an abort.
					if (!earlyExit) {
						_stopped = true;
						if (!_decimator.isLocked()) {
							doAbort = true;	// This is an abnormally long wait between captures or between a capture and a stop
						}
					}
				}
				catch (InterruptedException ignored) {
					// An interrupt also ends the loop and requests an abort; the exception is not
					// rethrown.
					_stopped = true;
					doAbort = true;
				}
				
				// Continuous mode keeps requesting data until stopped; single mode makes one
				// request and then cleans up.
				if (_continuous && !_stopped) {
					continue;
				}
				else {
					cleanUp(doAbort, _decimator.isLocked());
					break;
				}
			}
		}
		
		_logger.info("Non Widespan measurement ending");
	}
	
	protected void checkForExcessiveCaptureTime() throws InterruptedException {
		if (!_stopped && CurrentProduct.instance().supportsCaptureTime()) {
			// Uses the decimator's current desired settings, not the settings passed to execute.
			_stopped = !ensureCaptureTimeIsLessThanMaxCaptureTime(_decimator.getCurrentDesiredSettings());
		}
	}

	@Override
	public Priority getPriority() {
		return Priority.LOW_MEASUREMENTS;
	}

	@Override
	public int getTimeoutMs(Settings desiredSettings) {
		return 1000 + getConnectionTimeoutInMs(desiredSettings);
	}
	
	public void stop() {
		_stopped = true;
	}
	
	public void rxError(String errMsg) {
		// A lock error marks the decimator as locked, reports it and stops the sweep. When the
		// message has a colon, only its second colon-separated part is reported, e.g. "a:b:c"
		// gives "b". Any other error goes to the superclass handler.
		if (errMsg.contains("Device is locked by another user")) {
			_decimator.setLocked(true);
			String[] parts = errMsg.split(":");
			if (parts.length > 1) {
				errMsg = parts[1];
			}
			fireLocked(errMsg);
			stop();
		}
		else {
			super.rxError(errMsg);
		}
	}

	protected boolean ensureCaptureTimeIsLessThanMaxCaptureTime(Settings desiredSettings) throws InterruptedException {
		boolean okToContinueCapturing = true;

		// See how long the measurement is expected to take
		sendCaptureTime();
		// Read right after sendCaptureTime; a null value skips both checks and lets capturing
		// continue.
		CaptureTime captureTime = _captureTime.get();
		
		if (captureTime != null) {
			// Get the current Connection Timeout (as a proxy for Max Capture Time) from the desired settings
			ConnectionTimeout currentConnectionTimeout = ((ConnectionTimeout) desiredSettings.getSetting(SettingKey.CONNECTION_TIMEOUT));

			// 60 * 60 * 24 is 86400 s, 24 hours. Above that, capturing is refused, with an error
			// dialog unless the app type is CARRIER_MONITORING.
			if (captureTime.getTotalTimeInSeconds() > 60 * 60 * 24) {
				if (AppTypeManager.instance().getAppType() != AppType.CARRIER_MONITORING) {
					// Passive model && Decimator model
					JOptionPane.showMessageDialog(null, "The estimated capture time is more than 24 hours.\n\n" +
							"Change the Span, RBW or Num Averages to something more reasonable, then restart capturing.\n\n" + "Aborting.",
							"Long Capture Time", JOptionPane.ERROR_MESSAGE);
				}
				okToContinueCapturing = false;
			}
			else if (captureTime.getTotalTimeInSeconds() > currentConnectionTimeout.getValue()) {
				// Tell the user what the problem is and give them a chance to proceed.						
				if (AppTypeManager.instance().getAppType() != AppType.CARRIER_MONITORING) {
					// Passive model && Decimator model
					Object[] options = {"Continue", "Abort"};
					String totalTimeStr = getHHmmss(captureTime.getTotalTimeInSeconds());
					String timeoutTimeStr = getHHmmss(currentConnectionTimeout.getValue());
					// Offers 10% headroom over the estimate, truncated to whole seconds, e.g. an
					// estimate of 3600 s offers a 3960 s timeout.
					int newTimeoutS = (int) (1.1 * captureTime.getTotalTimeInSeconds());
					String newTimeoutStr = getHHmmss(newTimeoutS);
					int choice = JOptionPane.showOptionDialog(null, 
							"The estimated capture time is " + totalTimeStr + " (hh:mm:ss).\n" + 
							"The current Connection Timeout setting is " + timeoutTimeStr + " (hh:mm:ss).\n\n" + 
							"Click Continue to change the Connection Timeout to " + newTimeoutStr + " (hh:mm:ss) and continue capturing.\n" + 
							"Click Abort to change the Span, RBW or Num Averages, then restart capturing from the Measure menu.", 
						    "Long Capture Time",
						    JOptionPane.YES_NO_OPTION,
						    JOptionPane.WARNING_MESSAGE,
						    null,
						    options,
						    options[0]);
					// showOptionDialog returns the index of the clicked option, and OK_OPTION
					// equals 0, the index of "Continue". Clicking "Abort" or closing the dialog
					// (CLOSED_OPTION, -1) stops capturing.
					if (choice == JOptionPane.OK_OPTION) {
						// Send a SetMaxCaptureTime to the Decimator
						sendSetMaxCaptureTime(newTimeoutS);
						okToContinueCapturing = true;
					}
					else {
						okToContinueCapturing = false;
					}
					
					if (!okToContinueCapturing) {
						// Set the Capture Mode to stopped
						CaptureMode stopped = CaptureMode.STOPPED;
						// On abort, capture mode STOPPED is also set through the decimator for
						// this session, besides returning false.
						_decimator.setSetting(stopped, _desiredSettings.get(), _sessionId);
					}
				}
				else {
					// Monitoring model
					sendSetMaxCaptureTime(getRecomendedMaxCaptureTimeSeconds(captureTime));
					// No dialog in monitoring mode: the max capture time is raised to the
					// recommended value and capturing goes on.
					okToContinueCapturing = true;
				}
			}	
		}
		
		// An estimate exactly equal to the connection timeout passes untouched, since both tests
		// use a strict greater-than.
		return okToContinueCapturing;
	}
	
	/**
	 * Splits seconds into whole hours, minutes and seconds, dropping fractions. For example, 3725
	 * s gives 1 h with 125 s left, then 2 min and 5 s, so "01:02:05".
	 */
	private String getHHmmss(float timeS) {
		int numHours = (int) (timeS/(60*60));
		float remainingTimeS = timeS - numHours*60*60;
		int numMinutes = (int) (remainingTimeS/60);
		remainingTimeS = (int) (remainingTimeS - numMinutes*60);
		int numSeconds = (int) (remainingTimeS);
		return String.format("%02d:%02d:%02d", numHours, numMinutes, numSeconds);
	}
	
	protected static int getRecomendedMaxCaptureTimeSeconds(CaptureTime captureTime) {
		// Same 10% headroom as the dialog plus one second, e.g. 100 s gives (int)
		// 110.00000000000001 = 110, plus 1 = 111.
		return ((int) (1.1 * captureTime.getTotalTimeInSeconds())) + 1;
	}
	
	private void sendSetMaxCaptureTime(int maxCaptureTimeS) throws InterruptedException {
		MaxCaptureTime maxCaptureTime = new MaxCaptureTime(maxCaptureTimeS);
		// A fresh latch is made before sending, so the reply handler releases this request's wait.
		_maxCaptureTimeCountdownLatch = new CountDownLatch(1);
		_decimator.getConnection().send(Message.buildSetMaxCaptureTimeMsg(maxCaptureTime));
		
		// A timeout triggers a disconnect-reconnect, but the method still returns normally to the
		// capture time check.
		boolean earlyExit = _maxCaptureTimeCountdownLatch.await(getTimeoutMs(_desiredSettings.get()), TimeUnit.MILLISECONDS);
		if (!earlyExit) {
			disconnectReconnect();
		}
	}
	
	protected void sendStartContinuous() throws InterruptedException {
		_startCountdownLatch = new CountDownLatch(1);
		_decimator.getConnection().send(MessageType.START_CONTINUOUS.getPrefix());
		// Starting continuous capture gets 10 s on top of the connection timeout, e.g. 40000 ms
		// for a 30 s setting.
		boolean earlyExit = _startCountdownLatch.await(10000 + getConnectionTimeoutInMs(_desiredSettings.get()), TimeUnit.MILLISECONDS);
		if (!earlyExit) {
			disconnectReconnect();
		}
	}
	
	public void messageRxd(String message) {
		// The superclass sees every reply first. The prefix tests below pick at most one branch,
		// so their order matters if one prefix begins another.
		super.messageRxd(message);

		if (message.startsWith(MessageType.CONFIG_RBW_SPEC.getPrefix())) {
			ConfigRbwSpectrumResponse spectrumResponse = Message.extractConfigRbwSpectrum(message);
			
			List<Setting> rxdSettings = new ArrayList<Setting>();
			rxdSettings.add(spectrumResponse.getCenterFrequency());
			rxdSettings.add(spectrumResponse.getSpan());
			rxdSettings.add(spectrumResponse.getRBW());
			_decimator.fireSettingsRxd(rxdSettings);
			
			// Both spectrum configuration replies release the inherited latch, while a CONFIG
			// reply releases _configCountdownLatch instead.
			_countdownLatch.countDown();
		}
		else if (message.startsWith(MessageType.CONFIG_VBW_SPEC.getPrefix())) {
			ConfigVbwSpectrumResponse spectrumResponse = Message.extractConfigVbwSpectrum(message);
			
			List<Setting> rxdSettings = new ArrayList<Setting>();
			rxdSettings.add(spectrumResponse.getCenterFrequency());
			rxdSettings.add(spectrumResponse.getSpan());
			rxdSettings.add(spectrumResponse.getRBW());
			rxdSettings.add(spectrumResponse.getVbw());
			_decimator.fireSettingsRxd(rxdSettings);
			
			_countdownLatch.countDown();
		}
		else if (message.startsWith(MessageType.CONFIG.getPrefix())) {
			DecimatorConfiguration config = Message.extractConfiguration(message);
			
			List<Setting> rxdSettings = new ArrayList<Setting>();
			rxdSettings.add(config.getAutoAttenuation());
			rxdSettings.add(config.getSpectralInversion());
			rxdSettings.add(config.getReferenceSelect());
			_decimator.fireSettingsRxd(rxdSettings);
			
			_configCountdownLatch.countDown();
		}
		else if (message.startsWith(MessageType.START_CAPTURE.getPrefix())) {
			// Both start replies release _startCountdownLatch.
			_startCountdownLatch.countDown();
		}
		else if (message.startsWith(MessageType.START_CONTINUOUS.getPrefix())) {
			_startCountdownLatch.countDown();
		}
		else if (message.startsWith(MessageType.SET_MAX_CAPTURE_TIME.getPrefix())) {
			MaxCaptureTime maxCaptureTime = Message.extractSetMaxCaptureTime(message);
			
			List<Setting> rxdSettings = new ArrayList<Setting>();
			// The card's confirmed max capture time becomes the new connection timeout. It is
			// written into the desired settings so later reads there see it, and it is reported to
			// listeners before the waiting request is released.
			ConnectionTimeout connectionTimeout = new ConnectionTimeout((int)maxCaptureTime.getTimeInSeconds());
			rxdSettings.add(connectionTimeout);
			_desiredSettings.get().setSetting(connectionTimeout, true);
			_decimator.fireSettingsRxd(rxdSettings);
			
			_maxCaptureTimeCountdownLatch.countDown();
		}
	}

	@Override
	public void messageRxd(String message, long firstFreqInHz, long freqDeltaInHz, float[] values) {
		CenterFrequency centerFreq = (CenterFrequency)_desiredSettings.get().getSetting(SettingKey.CENTER_FREQUENCY);
		Span span = (Span)_desiredSettings.get().getSetting(SettingKey.SPAN);
		
		Rbw rbw = new Rbw((Rbw)_desiredSettings.get().getSetting(SettingKey.RBW));
		// The trace start is the center minus half the span, e.g. a 1 GHz center with a 200 MHz
		// span gives 900 MHz. Center, span and RBW come from the desired settings, not from the
		// reply.
		double startHz = centerFreq.getValueHz() - 0.5 * span.getValueHz();
		Frequency startFrequency = new Frequency(startHz, FrequencyUnit.HZ); 
		Trace trace = new Trace(values, firstFreqInHz, freqDeltaInHz, centerFreq, span, rbw, startFrequency);
		_decimator.fireTraceRxd(trace);
		// Releases the data wait in execute's loop, which in continuous mode then asks for the
		// next trace.
		_rxDataCountdownLatch.countDown();
	}
}
