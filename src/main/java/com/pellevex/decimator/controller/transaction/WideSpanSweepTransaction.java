/*
 * Measures a wide frequency range as a series of narrower captures. The requested span is first
 * clipped to the min and max center frequency limits, then split into equal chunks no wider than
 * the max span. For each chunk, execute sends a spectrum config, a start capture and a data
 * request, then blocks on a latch. The data callback merges each chunk into one accumulated trace,
 * fires it, and moves the window to the next chunk, wrapping to the start after the last one.
 * Config responses are re-reported with the full span and center frequency instead of the chunk's
 * values.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.ConfigRbwSpectrum;
import com.pellevex.decimator.controller.ConfigVbwSpectrum;
import com.pellevex.decimator.controller.ConfigVbwSpectrumResponse;
import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.FftLength;
import com.pellevex.decimator.model.settings.FftOverlap;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.MaxCenterFrequency;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.MinCenterFrequency;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.Vbw;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WideSpanSweepTransaction extends MeasurementTransaction
{
	private MaxSpan _maxSpan = null;
	/**
	 * Sweep edges in Hz after clipping to the center frequency limits; they stay fixed for the
	 * whole execute call.
	 */
	private double _startFreqValueHz;
	private double _stopFreqValueHz;
	/**
	 * Edges of the chunk being measured; only the data callback advances them.
	 */
	private double _thisStartFrequency;
	private double _thisStopFrequency;
	/**
	 * Built by the config senders from the current window and stamped onto each received chunk
	 * trace.
	 */
	private CenterFrequency _thisCenterFrequency;
	private Span _thisSpan;
	/**
	 * Set by the data callback when the final chunk arrives; the loop clears it before each chunk.
	 */
	private boolean _fullSpanComplete  = false;
	private Span _fullSpan;
	private CenterFrequency _fullCenterFrequency;
	/**
	 * Trace accumulated across chunks; null until the first data arrives.
	 */
	private Trace _trace = null;
	private Span _chunkSize = null;
	
	public WideSpanSweepTransaction(Decimator decimator, SessionId sessionId, boolean continuous, MaxSpan maxSpan)
	{
		super(decimator, sessionId, continuous);
		_maxSpan = maxSpan;
	}	
	
	public void execute(Settings desiredSettings) throws InterruptedException
	{
		super.execute(desiredSettings);
	

		_logger.info("Executing a wide span sweep with continuous mode: " + _continuous + 
						" for session: " + _sessionId.toString() + 
						" for card: " + _decimator.getCardId().toDebugString());
		

		final MinCenterFrequency minCf = (MinCenterFrequency)_desiredSettings.get().getSetting(SettingKey.MIN_CENTER_FREQUENCY);
		final MaxCenterFrequency maxCf = (MaxCenterFrequency)_desiredSettings.get().getSetting(SettingKey.MAX_CENTER_FREQUENCY);
		
		_fullSpan = (Span)_desiredSettings.get().getSetting(SettingKey.SPAN);
		_fullCenterFrequency = (CenterFrequency)_desiredSettings.get().getSetting(SettingKey.CENTER_FREQUENCY);
		
		// Example: center 100 MHz, span 50 MHz, min CF 80 MHz, max CF 200 MHz gives start max(75,
		// 80) = 80 MHz and stop min(125, 200) = 125 MHz.
		_startFreqValueHz = Math.max(_fullCenterFrequency.getValueHz() - 0.5*_fullSpan.getValueHz(), minCf.getValueHz());
		_stopFreqValueHz  = Math.min(_fullCenterFrequency.getValueHz() + 0.5*_fullSpan.getValueHz(), maxCf.getValueHz());
		
		// Continuing the example with a 20 MHz max span: 45 / 20 = 2.25, which rounds up to 3
		// chunks.
		int chunkCount = (int)Math.ceil((_stopFreqValueHz - _startFreqValueHz) / _maxSpan.getValueHz());
		
		// Equal chunk width, here 45 / 3 = 15 MHz, so no chunk exceeds the max span.
		_chunkSize = new Span((_stopFreqValueHz - _startFreqValueHz) / chunkCount, FrequencyUnit.HZ);
		
		
		_thisStartFrequency = _startFreqValueHz;
		// The min keeps floating point sums from pushing the window past the sweep stop.
		_thisStopFrequency  = Math.min(_startFreqValueHz + _chunkSize.getValueHz(), _stopFreqValueHz);
		// The loop runs while not stopped, and either the pass is unfinished or continuous mode is
		// on.
		do
		{
		    _fullSpanComplete = false;
			
			// Start with a RBW_SPEC since we're going span by span
			sendConfigRbwSpectrum();
			sendStartCapture();
			// A fresh latch is made for each chunk before data is requested, so the data
			// callback's countdown releases only this wait.
			_rxDataCountdownLatch = new CountDownLatch(1);
			sendGetData();

			// On timeout the window has not advanced, so after the reconnect the loop retries the
			// same chunk.
			if( ! _rxDataCountdownLatch.await(5000 + getConnectionTimeoutInMs(desiredSettings), TimeUnit.MILLISECONDS))
			{
				disconnectReconnect();
			}
		} while (( ! _stopped && ! _fullSpanComplete) || ( ! _stopped && _continuous));

		_logger.fine("Widespan measurement ending");
	}
	
	
	public Priority getPriority()
	{
		return Priority.LOW_MEASUREMENTS;
	}

	public void stop()
	{
		// Checked only in the loop condition, so the current chunk finishes or times out first.
		_stopped = true;

	}

	@Override
	protected void sendConfigRbwSpectrum() throws InterruptedException
	{
		// Example: a window of 80 to 95 MHz gives a 15 MHz span centered at 87.5 MHz.
		_thisSpan = new Span(_thisStopFrequency - _thisStartFrequency, FrequencyUnit.HZ);
		_thisCenterFrequency = new CenterFrequency(_thisStartFrequency + _thisSpan.getValueHz()/2.0, FrequencyUnit.HZ);

		ConfigRbwSpectrum config = new ConfigRbwSpectrum(_thisCenterFrequency,
				  										 _thisSpan,
				  										 (Rbw)_desiredSettings.get().getSetting(SettingKey.RBW),
				  										 (FftWindow)_desiredSettings.get().getSetting(SettingKey.FFT_WINDOW),
				  										 (FftOverlap)_desiredSettings.get().getSetting(SettingKey.FFT_OVERLAP),
				  										 (NumAverages)_desiredSettings.get().getSetting(SettingKey.NUM_AVERAGES),
				  										 (FftLength)_desiredSettings.get().getSetting(SettingKey.FFT_LENGTH));
		
		sendConfigRbwSpectrum(config);
	}
	
	@Override
	protected void sendConfigVbwSpectrum() throws InterruptedException
	{
		_thisSpan = new Span(_thisStopFrequency - _thisStartFrequency, FrequencyUnit.HZ);
		_thisCenterFrequency = new CenterFrequency(_thisStartFrequency + _thisSpan.getValueHz()/2.0, FrequencyUnit.HZ);
		
		ConfigVbwSpectrum config = new ConfigVbwSpectrum(_thisCenterFrequency,
														 _thisSpan,
														 (Rbw)_desiredSettings.get().getSetting(SettingKey.RBW),
				  										 (FftWindow)_desiredSettings.get().getSetting(SettingKey.FFT_WINDOW),
				  										 (FftOverlap)_desiredSettings.get().getSetting(SettingKey.FFT_OVERLAP),
				  										 (Vbw)_desiredSettings.get().getSetting(SettingKey.VBW),
				  										 (FftLength)_desiredSettings.get().getSetting(SettingKey.FFT_LENGTH));
		sendConfigVbwSpectrum(config);
	}

	@Override
	public void messageRxd(String msg)
	{
		if(msg.startsWith(MessageType.CONFIG_RBW_SPEC.getPrefix()))
		{
			List<Setting> settings = new ArrayList<Setting>();
			
			settings.add(Message.extractConfigRbwSpectrum(msg).getRBW());
			
			// Need to replace the Span and Center Frequency with the full span, not just this chunk (since chunk = response)
			Span span = (Span)_desiredSettings.get().getSetting(SettingKey.SPAN);
			// The desired full span is reported rather than the chunk span the device echoes back.
			settings.add(new Span(span.getValue(), span.getFrequencyUnit()));
			
			CenterFrequency cf = (CenterFrequency)_desiredSettings.get().getSetting(SettingKey.CENTER_FREQUENCY);
			settings.add(new CenterFrequency(cf.getValue(), cf.getFrequencyUnit()));
			
			_decimator.fireSettingsRxd(settings);
			
			// Signals that the config response arrived.
			_countdownLatch.countDown();
			
		}
		else if(msg.startsWith(MessageType.CONFIG_VBW_SPEC.getPrefix()))
		{
			ConfigVbwSpectrumResponse response = Message.extractConfigVbwSpectrum(msg);
			List<Setting> settings = new ArrayList<Setting>();
			
			settings.add(response.getRBW());
			
			// Need to replace the Span and Center Frequency with the full span, not just this chunk (which is the response)
			Span span = (Span)_desiredSettings.get().getSetting(SettingKey.SPAN);
			settings.add(new Span(span.getValue(), span.getFrequencyUnit()));
		
			settings.add(response.getRBW());
			
			CenterFrequency cf = (CenterFrequency)_desiredSettings.get().getSetting(SettingKey.CENTER_FREQUENCY);
			settings.add(new CenterFrequency(cf.getValue(), cf.getFrequencyUnit()));
			
			settings.add(response.getVbw());
			
			_decimator.fireSettingsRxd(settings);
			
			_countdownLatch.countDown();
		}
		else if (msg.startsWith(MessageType.START_CAPTURE.getPrefix()))
		{
			// Acknowledges the start capture request.
			_startCountdownLatch.countDown();
		}
	}

	@Override
	public int getTimeoutMs(Settings settings)
	{
		return 1000 + getConnectionTimeoutInMs(settings);
	}

	@Override
	public void connected()
	{
	}

	@Override
	public void connectionLost(String msg) 
	{ 
		// Doesn't apply here
		
	}

	@Override
	public void messageRxd(String msg, long packetNumber, long totalNumberPackets,
			float[] data)
	{
		final Rbw rbw = new Rbw((Rbw)_desiredSettings.get().getSetting(SettingKey.RBW));
		// The chunk trace is tagged with this chunk's center and span, which are set by the most
		// recent config send.
		final Trace trace = new Trace(data, packetNumber, totalNumberPackets, _thisCenterFrequency, _thisSpan, rbw);
		final HoldMode holdMode = (HoldMode)_desiredSettings.get().getSetting(SettingKey.HOLD_MODE);
		
		if(_trace != null)
		{
			_trace = new Trace(_trace,
							   trace,
							   new Frequency(_startFreqValueHz, FrequencyUnit.HZ),
							   new Frequency(_stopFreqValueHz, FrequencyUnit.HZ),
							   _fullCenterFrequency,
							   _fullSpan,
							   holdMode);
		}
		else
		{
			// The first chunk is merged with itself, giving the accumulated trace the full sweep
			// bounds.
			_trace = new Trace(trace,
							   trace,
							   new Frequency(_startFreqValueHz, FrequencyUnit.HZ), 
							   new Frequency(_stopFreqValueHz, FrequencyUnit.HZ),
							   _fullCenterFrequency,
							   _fullSpan,
							   holdMode);
		}
		
		_decimator.fireTraceRxd(_trace);
		
		// Edges are doubles, so the final chunk is found by a 1e-3 Hz tolerance rather than by
		// equality.
		if(Math.abs(_thisStopFrequency - _stopFreqValueHz) < 1e-3)
		{
			// this is a case where the span chunk ended where the full span ended so we're finished
			_thisStartFrequency = _startFreqValueHz;
			_fullSpanComplete = true;
		}
		else
		{
			_thisStartFrequency = _thisStopFrequency;
		}
		
		// Example: after the 80 to 95 MHz chunk the next window is 95 to 110 MHz, and the one
		// after that is capped at 125 MHz.
		_thisStopFrequency = Math.min(_thisStartFrequency + _chunkSize.getValueHz(), _stopFreqValueHz);
		
		// The latch is counted down only after the window advances, so the next loop pass
		// configures the new chunk.
		_rxDataCountdownLatch.countDown();		
	}
}
