package com.pellevex.decimator.view.screen;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.CrossPolMode;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.trace.AmplitudeRendering;
import com.pellevex.decimator.model.trace.FrequencyRendering;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.Power;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * Help painting all the static/dynamic stuff on the Screen.
 *
 */
public class PlotPainter {

    /**
     * Number of grid divisions on each axis; the amplitude scale spans NUM_DIVISIONS * dB/div
     * below the reference level.
     */
    public static final int NUM_DIVISIONS = 10;

    /**
     * Draw grid on plot.
     *
     * @param graphics
     * @param color
     * @param width
     * @param height
     */
    public static void drawGrid(Graphics2D graphics, Color color,
	    int width, int height) {
	graphics.setPaint(color);

	// Float step so rounding error is not multiplied across divisions, e.g. width 405 gives dx
	// 40.5 and lines at 0, 40, 81, 121 and so on.
	float dx = width / (float) NUM_DIVISIONS;
	for (int i = 0; i <= NUM_DIVISIONS; i++) {
	    int x = (int) ((float) i * dx);
	    if (i == NUM_DIVISIONS) {
		// Pixel column width itself lies outside the image, so the last line is pulled in to width
		// - 1 to keep it visible.
		x = width - 1;  // include the end of range too
	    }
	    graphics.drawLine(x, 0, x, height);
	}

	float dy = height / (float) NUM_DIVISIONS;
	for (int i = 0; i <= NUM_DIVISIONS; i++) {
	    int y = (int) ((float) i * dy);
	    if (i == NUM_DIVISIONS) {
		// Same as for x: row height is off the image, so the bottom line is drawn at height - 1.
		y = height - 1;  // include the end of range too
	    }
	    graphics.drawLine(0, y, width, y);
	}
    }

    /**
     * Draw a trace using a supplied graphics.
     *
     * @param traceGraphics
     * @param trace
     * @param traceColor
     * @param traceWidth
     * @param frequencyRendering
     * @param startFrequency
     * @param stopFrequency
     * @param amplitudeRendering
     * @param referenceLevel
     * @param dbPerDiv
     * @param fixedReferenceLevel
     * @param width
     * @param height
     */
    public static void drawTrace(Graphics2D traceGraphics,
            Trace trace, Color traceColor, int traceWidth,
            FrequencyRendering frequencyRendering,
            Frequency startFrequency, Frequency stopFrequency,
            AmplitudeRendering amplitudeRendering,
            ReferenceLevel referenceLevel, DbPerDiv dbPerDiv,
            ReferenceLevel fixedReferenceLevel,
            int width, int height) {

        // A trace with a single point passes this check but draws nothing, because the loop below
        // needs two points for a segment.
        int numPoints = trace.getNumPoints();

        // Quick exit if no data
        if (numPoints <= 0) {
            return;
        }

        traceGraphics.setPaint(traceColor);
        traceGraphics.setStroke(new BasicStroke(traceWidth));

        double startFreqHz = startFrequency.getValueHz();
        double stopFreqHz = stopFrequency.getValueHz();
        // The first and last point frequencies give the trace's own span, which SHIFTED rendering
        // uses.
        double startTraceFreqHz = trace.getTracePoint(0).getFrequency().getValueHz();
        double stopTraceFreqHz = trace.getTracePoint(trace.getNumPoints() - 1).getFrequency().getValueHz();

        // Each pass draws one segment from point index - 1 to point index, so n points give n - 1
        // segments.
        for (int index = 1; index <= numPoints - 1; index++) {

            double x1 = getX(trace, index - 1, startFreqHz, stopFreqHz, frequencyRendering, startTraceFreqHz, stopTraceFreqHz, width);
            double x2 = getX(trace, index, startFreqHz, stopFreqHz, frequencyRendering, startTraceFreqHz, stopTraceFreqHz, width);

            // The displayed reference level and dB/div are also passed as the fixed pair, so
            // TO_SCALE and OVERLAY give the same result here.
            double y1 = getY(trace, index - 1, amplitudeRendering, referenceLevel, dbPerDiv, height,
                    fixedReferenceLevel, dbPerDiv);
            double y2 = getY(trace, index, amplitudeRendering, referenceLevel, dbPerDiv, height,
                    fixedReferenceLevel, dbPerDiv);

            traceGraphics.draw(new Line2D.Double(x1, y1, x2, y2));
        }
    }

    /**
     * Convert amplitude of a trace point into a y-coordinate on the plot.
     *
     * @param trace
     * @param indexOfDataPoint
     * @param amplitudeRendering
     * @param referenceLevel
     * @param dbPerDiv
     * @param height
     * @param fixedReferenceLevel
     * @param fixedDbPerDiv
     * @return y-coordinate
     */
    public static double getY(Trace trace, int indexOfDataPoint,
            AmplitudeRendering amplitudeRendering,
            ReferenceLevel referenceLevel, DbPerDiv dbPerDiv,
            int height, ReferenceLevel fixedReferenceLevel,
            DbPerDiv fixedDbPerDiv) {

        TracePoint tracePoint = trace.getTracePoint(indexOfDataPoint);

        return getY(tracePoint.getPower().getValue(), amplitudeRendering,
                referenceLevel, dbPerDiv, height, fixedReferenceLevel, fixedDbPerDiv);
    }

    /**
     * Convert an amplitude power value into a y-coordinate on the plot.
     *
     * @param power
     * @param amplitudeRendering
     * @param referenceLevel
     * @param dbPerDiv
     * @param height
     * @param fixedReferenceLevel
     * @param fixedDbPerDiv
     * @return y-coordinate
     */
    private static double getY(double power,
            AmplitudeRendering amplitudeRendering,
            ReferenceLevel referenceLevel, DbPerDiv dbPerDiv,
            int height, ReferenceLevel fixedReferenceLevel,
            DbPerDiv fixedDbPerDiv) {

        // Starts from the fixed values, so any rendering mode not listed in the switch falls back
        // to TO_SCALE scaling.
        double refLevelDbm = fixedReferenceLevel.getValue();
        double dbPerDivDb = fixedDbPerDiv.getValue();

        switch (amplitudeRendering) {

        case TO_SCALE:
            refLevelDbm = fixedReferenceLevel.getValue();
            dbPerDivDb = fixedDbPerDiv.getValue();
            break;

        case OVERLAY:
            refLevelDbm = referenceLevel.getValue();
            dbPerDivDb = dbPerDiv.getValue();
            break;
        }

        // Example: ref -20 dBm, 10 dB/div, height 400 gives -20 dBm at y 0, -70 dBm at y 200 and
        // -120 dBm at y 400.
        return getYValue(refLevelDbm, NUM_DIVISIONS, dbPerDivDb, height, power);
    }

    /**
     * Convert a power value (like dBm) to a y position on the plot
     *
     * @param refLevelDbm 			- Reference level in dBm
     * @param numDivisions 			- Number of divisions on the plot
     * @param dbPerDiv				- Y Axis scale amplitude per division in units of dB
     * @param plotHeightInPixels	- Height of the plot in pixels
     * @param power					- Input amplitude value
     * @return y	-- y position on the plot in pixels
     */
    public static double getYValue(double refLevelDbm, double numDivisions, double dbPerDiv, int plotHeightInPixels, double power)
    {
        double y = 0;
        double m = 0;
        double b = 0;

        //Linear function y = m*x + b: the reference level maps to the top of the plot (zero) and
        //the reference level minus the full scale maps to the bottom (height)
        m = plotHeightInPixels / (refLevelDbm - numDivisions * dbPerDiv - refLevelDbm);
        // The denominator simplifies to -numDivisions * dbPerDiv, so m is -height / full scale;
        // with b = height * ref / full scale the reference level maps to y 0.
        b = plotHeightInPixels * refLevelDbm / (numDivisions * dbPerDiv);
        y = m*power + b;
        return y;
    }

    /**
     * Convert a y position on the plot to a power value.
     *
     * @param y
     * @param refLevelDbm
     * @param numDivisions
     * @param dbPerDiv
     * @param plotHeightInPixels
     * @return x--output amplitude
     */
    public static Power getYPowerValue(double y, double refLevelDbm, double numDivisions, double dbPerDiv, int plotHeightInPixels)
    {
        Power powerValue = null;
        double x = 0.0;
        double m = 0.0;
        double b = 0.0;

        // Inverse of getYValue with the same m and b, so getYPowerValue(getYValue(p)) returns p
        // for identical scale arguments.
        b = plotHeightInPixels * refLevelDbm / (numDivisions * dbPerDiv);
        m = plotHeightInPixels / (refLevelDbm - numDivisions * dbPerDiv - refLevelDbm);
        x = (y - b) / m;
        powerValue = new Power(x);
        return powerValue;
    }

    /**
     * Get x-position on the plot based on supplied trace data.
     *
     * @param trace
     * @param indexOfTracePoint
     * @param startFreqHz
     * @param stopFreqHz
     * @param frequencyRendering 				- frequency rendering mode
     * @param startTraceFreqHz 					- start frequency of the trace
     * @param stopTraceFreqHz 					- stop frequency of the trace
     * @param plotWidthInPixels
     * @return x-coordinate
     */
    public static double getX(Trace trace, int indexOfTracePoint,
    							double startFreqHz, 
    							double stopFreqHz,
    							FrequencyRendering frequencyRendering,
    							double startTraceFreqHz,
    							double stopTraceFreqHz,
                                int plotWidthInPixels) {

        double x = 0.0;

        switch(frequencyRendering)
        {
        	// Absolute frequency
        	case ABSOLUTE:
        	{
        	    TracePoint tracePoint = trace.getTracePoint(indexOfTracePoint);
        	    x = getXValue(tracePoint.getFrequency().getValueHz(),
        		    startFreqHz, stopFreqHz, plotWidthInPixels);
        	    break;
        	}

        	// Frequency overlay mode
        	case OVERLAY:
        	{
        	    // Placement uses only the point's index, so traces of different frequency spans
        	    // all stretch over the full width; the last point lands at (n-1)/n of the width,
        	    // not on the right edge.
        	    double normalizedMultiTraceX =
                (double)indexOfTracePoint / (double)trace.getNumPoints();
        	    x = (double) plotWidthInPixels * normalizedMultiTraceX;
        	    break;
        	}

        	// Shift and center the frequency range
        	case SHIFTED:
        	{
        		// Ratio of the trace span to the plot span; the trace is drawn at that relative
        		// width and centered on the plot middle.
        		double shift = (stopTraceFreqHz - startTraceFreqHz)/(stopFreqHz - startFreqHz);
        		int n = trace.getNumPoints();
        	    // Example: n 100, shift 0.5 puts index 0 at 0.25 of the width and index 50 at 0.5.
        	    double normalizedMultiTraceX = (0.5 + (indexOfTracePoint-0.5*n)/n * shift);
        	    x = (double) plotWidthInPixels * normalizedMultiTraceX;
        	}
        }

        return x;
    }

    /**
     * Get a frequency as an x-position
     *
     * @param x				- 	frequency in Hz
     * @param startFreqHz	-	Start frequency (Plot left edge value)
     * @param stopFreqHz	-	Stop frequency (Plot right edge value)
     * @param plotWidth	- 	Width of the plot in pixels
     * @return x position on the chart
     */
    public static double getXValue(double x, double startFreqHz, double stopFreqHz, int plotWidth)
    {
        // Linear map of frequency to pixels; start maps to 0 and stop to plotWidth, and values
        // outside the span fall outside the plot.
        return plotWidth * ((x - startFreqHz) / (stopFreqHz-startFreqHz ));
    }

    /**
     * Get an x position as a Frequency
     *
     * @param x				- 	x position on the chart
     * @param startFreqHz	-	Start frequency (Plot left edge value)
     * @param stopFreqHz	-	Stop frequency (Plot right edge value)
     * @param plotWidth		- 	Width of the plot in pixels
     * @return Frequency value of the pixel position
     */
    public static Frequency getXFreqValue(double x, double startFreqHz, double stopFreqHz, int plotWidth)
    {
        double value = 0;

        // Inverse of getXValue: pixel 0 gives startFreqHz and pixel plotWidth gives stopFreqHz.
        value = startFreqHz + (x/plotWidth) * (stopFreqHz - startFreqHz);
        return new Frequency(value, FrequencyUnit.HZ);
    }

    /**
     * Draw a horizontal line for a peak or noise level.
     *
     * @param traceGraphics
     * @param power
     * @param lineColor
     * @param traceWidth
     * @param frequencyRendering
     * @param startFrequency
     * @param stopFrequency
     * @param amplitudeRendering
     * @param referenceLevel
     * @param dbPerDiv
     * @param width
     * @param height
     * @param plotFont
     */
    public static void drawMinMaxRefLine(Graphics2D traceGraphics, Power power,
    									Color lineColor, int traceWidth,
					 					FrequencyRendering frequencyRendering,
					 					Frequency startFrequency, Frequency stopFrequency,
					 					AmplitudeRendering amplitudeRendering,
					 					ReferenceLevel referenceLevel, DbPerDiv dbPerDiv,
					 					int width, int height, Font plotFont) {

        // Scale comes from referenceLevel and dbPerDiv in both modes, since they are passed as the
        // fixed values too.
        double y = getY(power.getValue(), amplitudeRendering,
        		referenceLevel, dbPerDiv, height,
                referenceLevel, dbPerDiv);

        traceGraphics.setPaint(lineColor);
        traceGraphics.setStroke(new BasicStroke(traceWidth));
        traceGraphics.draw(new Line2D.Double(0, y, width, y));

        // The caller's font is put back afterwards so later text on the shared graphics is
        // unaffected.
        Font originalFont = traceGraphics.getFont();
        traceGraphics.setFont(plotFont);

        // Labels are drawn at their baseline, so a line near the top gets its label below it (y +
        // 16) to keep the text inside the plot.
        if(y  > 17){
        	traceGraphics.drawString(power.toString() + " dBm", 0, (int)y-4);
        }
        else {
            traceGraphics.drawString(power.toString() + " dBm", 0, (int)y+16);
        }

        traceGraphics.setFont(originalFont);
    }

    /**
     * Draw a reference line on the plot with configurable label fitter
     *
     * @param traceGraphics
     *            Graphics context
     * @param power
     *            power to draw the line at
     * @param lineColor
     *            the color to use for the reference line
     * @param traceWidth
     *            Width of the line to draw
     * @param frequencyRendering
     * @param startFrequency
     * @param stopFrequency
     * @param amplitudeRendering
     * @param referenceLevel
     * @param dbPerDiv
     * @param width
     *            width of the plot
     * @param height
     *            height of the plot
     * @param plotFont
     * @param title
     *            label to use
     */
    public static void drawRefLine(Graphics2D traceGraphics, Power power,
                                   Color lineColor, int traceWidth,
                                   FrequencyRendering frequencyRendering,
                                   Frequency startFrequency, Frequency stopFrequency,
                                   AmplitudeRendering amplitudeRendering,
                                   ReferenceLevel referenceLevel, DbPerDiv dbPerDiv,
                                   int width, int height,
                                   Font plotFont, String title) {

		double y = getY(power.getValue(), amplitudeRendering,
				        referenceLevel, dbPerDiv, height,
				        referenceLevel, dbPerDiv);

		/*
		 * If this line is at the bottom of the plot move it up slightly
		 * otherwise it won't be visible
		 */
		if (power.getValue() >= referenceLevel.getValue()- (dbPerDiv.getValue()*NUM_DIVISIONS)) {
		    // A line exactly at full scale would land on row height, which is off the image; it is
		    // moved to height - 2.
		    if (y+1 >= height) {
		        y = height - 2;
		    }
		}

		traceGraphics.setPaint(lineColor);
		traceGraphics.setStroke(new BasicStroke(traceWidth));
		traceGraphics.draw(new Line2D.Double(0, y, width, y));

		Font originalFont = traceGraphics.getFont();
		traceGraphics.setFont(plotFont);

		/*
		 * If y is too near the top display marker power data below the top of
		 * plot
		 */
		if (y < 17) {
		    String powerAsString2 = title + " " + power.toString() + " dBm";
		    int width2 = SwingUtilities.computeStringWidth(traceGraphics.getFontMetrics(), powerAsString2);
		    // Labels are right-aligned with a 5 pixel margin; near the top the combined text goes
		    // below the line.
		    traceGraphics.drawString(powerAsString2, width - width2 - 5, (int) y + 16);
		} else if (y > height - 17) {
		    /*
		     * If y is too near to the bottom of the plot area display the marker
		     * information above the marker
		     */
		    String powerAsString3 = title + " " + power.toString() + " dBm";
		    int width3 = SwingUtilities.computeStringWidth(traceGraphics.getFontMetrics(), powerAsString3);
		    // Near the bottom the combined text goes above the line so it is not cut off.
		    traceGraphics.drawString(powerAsString3, width - width3 - 5, (int) y - 4);
		} else {
		    /* Else display below and above the plot point */
		    String powerAsString2 = title;
		    int width2 = SwingUtilities.computeStringWidth(traceGraphics.getFontMetrics(), powerAsString2);
		    // With room on both sides the title sits above the line and the power value below it.
		    traceGraphics.drawString(powerAsString2, width - width2 - 5, (int) y - 4);
		    powerAsString2 = power.toString() + " dBm";
		    width2 = SwingUtilities.computeStringWidth(traceGraphics.getFontMetrics(), powerAsString2);
		    traceGraphics.drawString(powerAsString2, width - width2 - 5, (int) y + 16);
		}

		traceGraphics.setFont(originalFont);
    }

    /**
     * Draw a center or start or stop frequency line.
     *
     * @param traceGraphics
     * @param title
     * @param frequency
     * @param lineColor
     * @param traceWidth
     * @param frequencyRendering
     * @param startFrequency
     * @param stopFrequency
     * @param amplitudeRendering
     * @param referenceLevel
     * @param dbPerDiv
     * @param width
     * @param height
     * @param plotFont
     */
    public static void drawFreqLine(Graphics2D traceGraphics, String title,
                                    Frequency frequency,
                                    Color lineColor, int traceWidth,
                                    FrequencyRendering frequencyRendering,
                                    Frequency startFrequency, Frequency stopFrequency,
                                    AmplitudeRendering amplitudeRendering,
                                    ReferenceLevel referenceLevel, DbPerDiv dbPerDiv,
                                    int width, int height, Font plotFont) {

    	double x = getXValue(frequency.getValueHz(), startFrequency.getValueHz(), stopFrequency.getValueHz(), width);
        traceGraphics.setPaint(lineColor);
        traceGraphics.setStroke(new BasicStroke(traceWidth));
        // The line stops 30 pixels above the bottom to leave room for the two label rows drawn at
        // height - 17 and height - 2.
        traceGraphics.draw(new Line2D.Double(x, 0, x, height - 30));

        // Labels are drawn only when the line falls within the plot; the line itself is drawn
        // anyway and is clipped by the graphics.
        if (x >= 0 && x <= width) {
            Font originalFont = traceGraphics.getFont();
            traceGraphics.setFont(plotFont);

            traceGraphics.drawString(title, getXLabelLocationToFit((int) x, width, SwingUtilities.computeStringWidth(
                    traceGraphics.getFontMetrics(), title)), height - 17);
            String freqAsString2_1 = frequency.toDisplayString(FrequencyUnit.HZ);
            traceGraphics.drawString(freqAsString2_1, getXLabelLocationToFit((int) x, width, SwingUtilities
                    .computeStringWidth(traceGraphics.getFontMetrics(), freqAsString2_1)), height - 2);

            traceGraphics.setFont(originalFont);
        }
    }

    /**
     * Get the position of a label on a line to fit its length
     *
     * @param x
     *            line x location
     * @param width
     *            width of the space to fit the line in
     * @param labelLength
     *            length of the label to fit
     * @return position of the label
     */
    private static int getXLabelLocationToFit(int x, int width, int labelLength)
    {
        // Centers the label on the line, then clamps it so the text stays between 0 and width.
        int labelLoc = x - labelLength / 2;

        if (x < 0 && x > width)
        {
            return labelLoc;
        }

        // A label wider than width is placed at 0 and overflows on the right.
        if (labelLoc < 0)
        {
            labelLoc = 0;
        }
        else if (labelLoc + labelLength > width)
        {
            labelLoc = width - labelLength;
        }

        return labelLoc;
    }

    /**
     * Draw all markers on the plot.
     *
     * This code gets a little messy with the 3 different marker modes.
     *
     * It gets a little more bloated with the 3 different rendering modes.
     *
     * @param traceGraphics
     * @param startFrequency
     * @param stopFrequency
     * @param referenceLevel
     * @param dbPerDiv
     * @param width
     * @param height
     * @param decimatorModel
     * @param markerFont
     */
    public static void drawMarkers(Graphics2D traceGraphics,
            Frequency startFrequency, Frequency stopFrequency,
            ReferenceLevel referenceLevel, DbPerDiv dbPerDiv,
            int width, int height, DecimatorModel decimatorModel,
            Font markerFont) {

        // Flips after each COPOL_CROSSPOL marker, so such markers take turns on the active trace
        // and the cross-pol trace.
        boolean isActiveTrace = true;
        MarkerModel markerModel = decimatorModel.getMarkerModel();

        // Five marker slots, shown to the user as numbers 1 to 5.
        for (int markerIndex = 0; markerIndex < 5; markerIndex++) {

            MarkerMemoryModel markerMemoryModel = markerModel.getMarkerMemoryModel(markerIndex);
            MarkerStyle markerStyle = markerMemoryModel.getMarkerStyle();

            if (markerStyle == MarkerStyle.NORMAL || markerStyle == MarkerStyle.DELTA)
            {
                Trace trace = decimatorModel.getTrace(markerMemoryModel);

                if (trace != null)
                {
                    Frequency frequency = markerMemoryModel.getFrequency();
                    BufferedImage markerImageToDisplay = markerMemoryModel.getFrequencyImage();
                    Color markerColor = markerMemoryModel.getColor();
                    int indexOfTracePoint = trace.getNearestIndex(frequency);
                    TracePoint tracePoint = trace.getTracePoint(indexOfTracePoint);
                    // The marker snaps to the nearest trace point, and that point is stored so the
                    // delta step below can read its frequency.
                    markerMemoryModel.setTracePoint(tracePoint);

                    // Get the rendering modes
                    FrequencyRendering frequencyRendering = decimatorModel.getFrequencyRendering(markerMemoryModel);
                    AmplitudeRendering amplitudeRendering = decimatorModel.getAmplitudeRendering(markerMemoryModel);

                    renderMarkerAndLabel(traceGraphics, markerImageToDisplay,
                                         String.valueOf((markerIndex + 1)),
                                         startFrequency, stopFrequency,
                                         referenceLevel, dbPerDiv,
                                         tracePoint, markerColor,
                                         width, height, trace,
                                         indexOfTracePoint, frequencyRendering,
                                         amplitudeRendering,
                                         markerFont);
                }
            }

            // Delta between two markers
            if (markerStyle == MarkerStyle.DELTA)
            {
                Trace trace = decimatorModel.getTrace(markerMemoryModel);

                if (trace != null)
                {
                    Frequency refFrequency = markerMemoryModel.getReferenceFrequency();
                    BufferedImage markerImageToDisplay = markerMemoryModel.getReferenceFrequencyImage();
                    Color markerColor = markerMemoryModel.getColor();
                    int indexOfTracePoint = trace.getNearestIndex(refFrequency);
                    TracePoint tracePoint = trace.getTracePoint(indexOfTracePoint);

                    // Save the reference trace point and compute the band power
                    // NOTE : Band power is relative to this trace
                    markerMemoryModel.setReferenceTracePoint(tracePoint);
                    // Reads the tracePoint stored by the NORMAL/DELTA block above for this same
                    // marker, so that block must stay first.
                    Frequency frequency = markerMemoryModel.getTracePoint().getFrequency();
                    Power bandPower = null;

                    Rbw rbw = (Rbw) decimatorModel.getActualSettings().getSetting(SettingKey.RBW);

                    // The lower frequency is always passed first, whichever side the reference
                    // marker is on.
                    if (frequency.getValueHz() < refFrequency.getValueHz()) {
                        bandPower = trace.computeBandPower(frequency, refFrequency, rbw);
                    }
                    else {
                        bandPower = trace.computeBandPower(refFrequency, frequency, rbw);
                    }

                    markerMemoryModel.setBandPower(bandPower);

                    // Get the rendering modes
                    FrequencyRendering frequencyRendering = decimatorModel.getFrequencyRendering(markerMemoryModel);
                    AmplitudeRendering amplitudeRendering = decimatorModel.getAmplitudeRendering(markerMemoryModel);

                    // Render the reference marker
                    renderMarkerAndLabel(traceGraphics, markerImageToDisplay,
                                         String.valueOf((markerIndex + 1)) + "R",
                                         startFrequency, stopFrequency,
                                         referenceLevel, dbPerDiv, tracePoint,
                                         markerColor, width, height,
                                         trace, indexOfTracePoint,
                                         frequencyRendering, amplitudeRendering,
                                         markerFont);

                }
                else
                {
                    markerMemoryModel.setBandPower(null);
                }

            }
            else
            {
                // Clear any band power data
                markerMemoryModel.setBandPower(null);
            }

            // Co/cross-pol markers are drawn only while cross-pol mode is switched on in the
            // desired settings.
            if ((markerStyle == MarkerStyle.COPOL_CROSSPOL) &&
             ((CrossPolMode)decimatorModel.getDesiredSettings().getSetting(SettingKey.CROSS_POL_MODE)).getValue()) {
                renderCoPolCrossPolMarkers(traceGraphics, startFrequency, stopFrequency, width, height, markerIndex,
                             markerMemoryModel, decimatorModel, referenceLevel, dbPerDiv, markerFont, isActiveTrace);

                isActiveTrace = !isActiveTrace;
            }
        }
    }

    /**
     * Render the Co and CrossPol markers.
     *
     * @param traceGraphics
     * @param startFrequency
     * @param stopFrequency
     * @param width
     * @param height
     * @param markerIndex
     * @param markerMemoryModel
     * @param decimatorModel
     * @param referenceLevel
     * @param dbPerDiv
     * @param markerFont
     * @param isActiveTrace
     */
    private static void renderCoPolCrossPolMarkers(Graphics2D traceGraphics,
            Frequency startFrequency, Frequency stopFrequency,
            int width, int height, int markerIndex,
            MarkerMemoryModel markerMemoryModel,
            DecimatorModel decimatorModel, ReferenceLevel referenceLevel,
            DbPerDiv dbPerDiv, Font markerFont, boolean isActiveTrace) {

        Trace trace = null;

        // Alternate between Active trace and CrossPol trace
        if (isActiveTrace) {
            trace = decimatorModel.getTraceModel().getActiveTraceModel().getTrace();
        }
        else {
            trace = decimatorModel.getTraceModel().getCrossPolTraceModel().getTrace();
        }

        if (trace != null)
        {
            Color markerColor = markerMemoryModel.getColor();
            // Get the rendering modes
            FrequencyRendering frequencyRendering = decimatorModel.getFrequencyRendering(markerMemoryModel);
            AmplitudeRendering amplitudeRendering = decimatorModel.getAmplitudeRendering(markerMemoryModel);
            // Render the reference copol marker and delta.
            Frequency refFrequency = markerMemoryModel.getReferenceFrequency();
            BufferedImage markerImageToDisplay = markerMemoryModel.getReferenceFrequencyImage();
            int indexOfTracePoint = trace.getNearestIndex(refFrequency);
            TracePoint tracePoint = trace.getTracePoint(indexOfTracePoint);
            // The reference marker is drawn before the regular one, and both snap to their nearest
            // point on the chosen trace.
            markerMemoryModel.setReferenceTracePoint(tracePoint);
            renderMarkerAndLabel(traceGraphics, markerImageToDisplay,
                                 String.valueOf((markerIndex + 1)) + "R",
                                 startFrequency, stopFrequency,
                                 referenceLevel, dbPerDiv, tracePoint,
                                 markerColor, width, height, trace, indexOfTracePoint,
                                 frequencyRendering, amplitudeRendering, markerFont);

            // Render the regular marker
            Frequency frequency = markerMemoryModel.getFrequency();
            markerImageToDisplay = markerMemoryModel.getFrequencyImage();
            indexOfTracePoint = trace.getNearestIndex(frequency);
            tracePoint = trace.getTracePoint(indexOfTracePoint);
            markerMemoryModel.setTracePoint(tracePoint);
            renderMarkerAndLabel(traceGraphics, markerImageToDisplay,
                                 String.valueOf(markerIndex + 1),
                                 startFrequency, stopFrequency,
                                 referenceLevel, dbPerDiv,
                                 tracePoint, markerColor,
                                 width, height, trace,
                                 indexOfTracePoint, frequencyRendering,
                                 amplitudeRendering, markerFont);
        }
    }

    /**
     * Render a marker and its label.
     *
     * @param traceGraphics
     * @param markerImageToDisplay
     * @param markerNum
     * @param startFreqHz
     * @param stopFreqHz
     * @param referenceLevel
     * @param dbPerDiv
     * @param tracePoint
     * @param color
     * @param width
     * @param height
     * @param trace
     * @param indexOfTracePoint
     * @param frequencyRendering
     * @param amplitudeRendering
     * @param markerFont
     */
    private static void renderMarkerAndLabel(Graphics2D traceGraphics,
            BufferedImage markerImageToDisplay, String markerNum,
            Frequency startFreqHz, Frequency stopFreqHz,
            ReferenceLevel referenceLevel, DbPerDiv dbPerDiv,
            TracePoint tracePoint, Color color, int width,
            int height, Trace trace, int indexOfTracePoint,
            FrequencyRendering frequencyRendering,
            AmplitudeRendering amplitudeRendering, Font markerFont) {

        // Uses the trace's first and last points, so the trace must hold at least one point.
        Frequency tracePointStartFreq = trace.getTracePoint(0).getFrequency();
        Frequency tracePointStopFreq = trace.getTracePoint(trace.getNumPoints() - 1).getFrequency();
        double markerDrawX =
                getX(trace, indexOfTracePoint,
                        startFreqHz.getValueHz(),
                        stopFreqHz.getValueHz(),
                        frequencyRendering,
                        tracePointStartFreq.getValueHz(),
                        tracePointStopFreq.getValueHz(),
                        width);

        double markerDrawY =
            getY(trace, indexOfTracePoint, amplitudeRendering,
                    referenceLevel, dbPerDiv, height, referenceLevel,
                    dbPerDiv);

        // Draw the marker image
        traceGraphics.setColor(color);
        // Centers the image on the point horizontally and sets its bottom edge on the point, so
        // the marker sits above the trace.
        markerDrawX -= markerImageToDisplay.getWidth() / (double) 2;
        markerDrawY -= markerImageToDisplay.getHeight();
        traceGraphics.drawImage(markerImageToDisplay,
                                (int) (markerDrawX), (int) markerDrawY, null);

        // Draw the marked label text
        Font originalFont = traceGraphics.getFont();
        traceGraphics.setFont(markerFont);
        // The label's baseline sits at the image's top-left corner, so the text appears just above
        // and to the right of that corner.
        traceGraphics.drawString(markerNum, (int) markerDrawX, (int) markerDrawY);
        traceGraphics.setFont(originalFont);
    }
}
