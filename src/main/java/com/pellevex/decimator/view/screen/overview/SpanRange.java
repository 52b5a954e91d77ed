package com.pellevex.decimator.view.screen.overview;

/**
 * Interface to update the span range request setting from the underlying trace.
 */
public interface SpanRange
{
    /**
     * Set the selected span range based on certain positions in the overview trace.
     * 
     * @param startSpanX
     *            The starting x width (in pixels) for the left edge of the trace when plotted
     * @param startFreqHz
     *            The frequency (in Hz) for the left edge of the trace
     * @param endSpanX
     *            The ending x width (in pixels) for the right edge of the trace when plotted
     * @param endFreqHz
     *            The frequency (in Hz) for the right edge of the trace
     */
    public void setSpanRange(double startSpanX, double startFreqHz, double endSpanX, double endFreqHz);
}
