package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

/**
 * Contains the common data used by the states.
 */
public class WideSpanStateModel
{
	/** Contains the center frequency of the trace. */
	private CenterFrequency _centerFrequency;

	/** The number of span chunks. */
	private long _chunksInFUll;

	/** Contains the full span received in chunk 0 from the decimator*/
	private Span _calculateSpan;

	/** Contains the span sent to the IA*/
	private Span _sendSpan;

	/** Contains the resolution bandwidth that the user chose for the trace. */
	private Rbw _rbw;

	/** Contains the start frequency of the trace.*/
	private Frequency _startFreq;

	/** Contains the stop frequency of the trace.*/
	private Frequency _stopFreq;


	//-------------------------- GETTERS/SETTER METHODS ----------------------------

	public CenterFrequency getCenterFrequency()
	{
		return _centerFrequency;
	}

	public long getChunkCount()
	{

		return _chunksInFUll;
	}

	public Rbw getRbw()
	{
		return _rbw;
	}

	public Span getReceivedSpan()
	{
			return _calculateSpan;
	}

	public Span getSpanToSend()
	{
		return _sendSpan;
	}

	public Frequency getStartFreq()
	{
		return _startFreq;
	}

	public Frequency getStopFreq()
	{
		return _stopFreq;
	}

	public void setActualSpanChunk(final String message, final double maxSpanHz)
	{
		// The part after the first ':' holds "<center frequency>,<span>" in hertz.
		final String centerFreqAndSpan = message.split(":")[1];
		final String[] centerFreqAndSpanStrings = centerFreqAndSpan.split(",");
		final double centerFreqHz = Double.parseDouble(centerFreqAndSpanStrings[0]);
		final double spanHz = Double.parseDouble(centerFreqAndSpanStrings[1]);
		_centerFrequency = new CenterFrequency(centerFreqHz, FrequencyUnit.HZ);
		_sendSpan = new Span(spanHz, FrequencyUnit.HZ);
		// The received span is kept unclipped for calculation, while the span to send is capped;
		// for example, 1.2e9 Hz with a 5e7 Hz maximum sends 5e7 Hz but calculates with 1.2e9 Hz.
		_calculateSpan = _sendSpan;
		// Only a span above the maximum is clipped; a span equal to the maximum is sent unchanged.
		if (_sendSpan.getValueHz() > maxSpanHz)
		{
			_sendSpan = new Span(maxSpanHz, FrequencyUnit.HZ);
		}
	}

	public void setCenterFrequency(final CenterFrequency centerFrequency)
	{
		_centerFrequency = centerFrequency;
	}

	public void setRbw(final Rbw rbw)
	{
		_rbw = rbw;
	}

	public void setSpan(final Span span)
	{
		// Sets only the span to send; the received span from setActualSpanChunk is left unchanged.
		_sendSpan = span;
	}

	public void setSpanChunkCount(final long chunks)
	{
		_chunksInFUll = chunks;
	}

	public void setStartFreq(final Frequency startFreq)
	{
		_startFreq = startFreq;
	}

	public void setStopFreq(final Frequency stopFreq)
	{
		_stopFreq = stopFreq;
	}
}
