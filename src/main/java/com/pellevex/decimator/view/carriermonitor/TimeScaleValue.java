/*
 * Holds one immutable tick on the time scale: its horizontal pixel position, the label text, and
 * whether a line is drawn there.
 */
package com.pellevex.decimator.view.carriermonitor;

/**
 * Describes a time value on the analysis time scale panel
 * 
 */
public class TimeScaleValue {
    /**
     * Measured in pixels along the time scale panel's width.
     */
    private final int xPixelLocation;
    private final String timeLabel;
    private final boolean paintLine;

    public TimeScaleValue(int xPixelLocation, String timeLabel,
            boolean paintLine) {
        super();
        this.xPixelLocation = xPixelLocation;
        this.timeLabel = timeLabel;
        this.paintLine = paintLine;
    }

    public int getXPixelLocation() {
        return xPixelLocation;
    }

    public String getTimeLabel() {
        return timeLabel;

    }

    public boolean isPaintLine() {
        return paintLine;
    }
}
