package com.pellevex.decimator.controller;

import java.util.concurrent.CountDownLatch;

/**
 * Contains the countdown latches used to manage staging for the interleaved spectrum capture for "wide" spans.
 */
public class WideSpanStateLatches
{
	/** Thread synchronization latch used to force a wait on the thread pool */
	private CountDownLatch _secondSpectrumConfigCountDownLatch = new CountDownLatch(1);
	/** Thread synchronization latch used to force a wait to communicate receipt of the specConfig response */
	private CountDownLatch _startCaptureCountDownLatch = new CountDownLatch(1);
	/** Thread synchronization latch used to force a wait on the thread pool */
	private CountDownLatch _traceRcvdCountDownLatch = new CountDownLatch(1);

	/** Thread synchronization latch used to force a wait on the thread pool */
	private CountDownLatch _timerCountDownLatch = new CountDownLatch(1);


//--------------------------- GETTER/SETTER METHODS ---------------------------


	public CountDownLatch getSpanConfigLatch()
	{
		// Each latch is created with a count of 1, so a single countDown releases every waiter;
		// once released, it stays open until reset.
		return _secondSpectrumConfigCountDownLatch;
	}

	public CountDownLatch getStartCaptureLatch()
	{
		return _startCaptureCountDownLatch;
	}

	public CountDownLatch getTimerLatch()
	{
		return _timerCountDownLatch;
	}

	public CountDownLatch getTraceReceivedLatch()
	{
		return _traceRcvdCountDownLatch;
	}

	public void resetSpanConfigLatch()
	{
		// Reset replaces the field with a new latch instead of rearming the old one; threads still
		// waiting on the old instance are not released by counting down the new one. The field is
		// not volatile, so other threads may not see the replacement.
		_secondSpectrumConfigCountDownLatch = new CountDownLatch(1);
	}

	public void resetStartCaptureLatch()
	{
		_startCaptureCountDownLatch = new CountDownLatch(1);
	}

	public void resetTimerLatch()
	{
		_timerCountDownLatch = new CountDownLatch(1);
	}

	public void resetTraceLatch()
	{
		_traceRcvdCountDownLatch = new CountDownLatch(1);
	}

}
