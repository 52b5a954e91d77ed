package com.pellevex.decimator.view.screen.overview;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.trace.AmplitudeRendering;
import com.pellevex.decimator.model.trace.FrequencyRendering;
import com.pellevex.decimator.model.trace.OverviewTraceModel;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.view.screen.PlotPainter;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel that renders the trace.
 */
public class OverviewTracePanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private final DecimatorModel decimatorModel;
    private TracePaintData _tracePaintData = null;
    private BufferedImage bi = null;

    /**
     * Constructor.
     * 
     * @param decimatorModel
     *            Decimator model
     */
    public OverviewTracePanel(DecimatorModel decimatorModel)
    {
        this.setOpaque(false);// transparent so other panels can be displayed
        this.decimatorModel = decimatorModel;
    }

    /**
     * Paint trace only if there are changes.
     */
    public void paintIfChanges()
    {
        Trace trace = decimatorModel.getTraceModel().getOverviewTraceModel().getTrace();

        if (trace != null)
        {
            TracePaintData tpd = getTracePaintData(trace);

            // Triggers a repaint only when the first or last trace point or the panel size has
            // changed. Changes between those two points, or a change of color or thickness alone,
            // do not trigger a repaint.
            if ((_tracePaintData == null) || (!tpd.equals(_tracePaintData)))
            {
                this.invalidate();
                this.repaint();
            }
        }
    }

    /**
     * Get the trace paint cache object for the given trace.
     */
    private TracePaintData getTracePaintData(Trace trace)
    {
        TracePoint startTp = trace.getTracePoint(0);
        TracePoint endTp = trace.getTracePoint(trace.getNumPoints() - 1);
        return new TracePaintData(startTp, endTp, this.getWidth(), this.getHeight());
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Trace trace = decimatorModel.getTraceModel().getOverviewTraceModel().getTrace();

        if (trace != null)
        {
            TracePaintData tpd = getTracePaintData(trace);

            // The cached image is rebuilt only when the fingerprint differs. Otherwise the
            // previous image is reused, which keeps repaints cheap.
            if ((_tracePaintData == null) || (!tpd.equals(_tracePaintData)))
            {
                // Trace has changes - we need to redraw the trace
                createNewBufferedImage(trace);
            }

            // Set the latest trace paint data so we know when we can use the buffered image to paint again
            _tracePaintData = tpd;
            Graphics2D g2 = (Graphics2D)g;

            if (bi != null)
            {
                int panelWidth = getWidth();
                int panelHeight = getHeight();
                int imageWidth = bi.getWidth();
                int imageHeight = bi.getHeight();
                // Scales the image onto the panel, which matters when the panel size no longer
                // matches the size the image was made at.
                g2.drawImage(bi, 0, 0, panelWidth, panelHeight, 0, 0, imageWidth, imageHeight, null);
            }

            g2.dispose();
        }
    }

    /*
     * Draws the given trace into a new buffered image sized to this panel.
     * 
     * @param trace
     *            The trace to plot
     */
    public void createNewBufferedImage(Trace trace)
    {
        // Throws if the panel has zero width or height, because BufferedImage requires positive
        // dimensions.
        bi = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The image is first cleared to fully transparent, and the composite is then switched to
        // Src for drawing the trace, so the panels underneath show through everywhere the trace is
        // not drawn.
        g2.setComposite(AlphaComposite.Clear);
        g2.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Get the trace model which holds information about renderer specific to the trace
        OverviewTraceModel overviewTraceModel = decimatorModel.getTraceModel().getOverviewTraceModel();
        Frequency startFreq = trace.getStartFrequencyCopy();
        Frequency endFreq = trace.getStopFrequencyCopy();
        double plotTopValue = this.getPlotTopValue(trace);
        // The plot always has a 2 dB margin below the minimum power and, through getPlotTopValue,
        // above the top value.
        double plotBottomValue = trace.getMinPower().getValue() - 2.0;
        double plotTopDbm = plotTopValue;
        double plotHeightDb = plotTopDbm - plotBottomValue;
        // Hardcoded 10 major ticks vertically (no padding)
        double dbPerDiv = plotHeightDb / 10.0;
        ReferenceLevel refLevel = new ReferenceLevel(plotTopDbm);
        DbPerDiv dbPerDivObject = new DbPerDiv(dbPerDiv);
        // reset alpha channel again before draw
        g2.setComposite(AlphaComposite.Src);
        PlotPainter.drawTrace(g2,
                              trace,
                              overviewTraceModel.getColor(),
                              overviewTraceModel.getThickness().getValue(),
                              FrequencyRendering.ABSOLUTE,
                              startFreq,
                              endFreq,
                              AmplitudeRendering.TO_SCALE,
                              refLevel,
                              dbPerDivObject,
                              refLevel,
                              this.getWidth(),
                              this.getHeight());
        g2.dispose();
    }

    /**
     * Get the top value for the trace plot.
     * 
     * @param trace
     *            The trace to analyze.
     */
    protected double getPlotTopValue(Trace trace)
    {
        double plotTopValue = 0;
        Power maxDbm = trace.getMaxPower();

        // The top is clamped to at least 0 dBm before the margin is added, so a trace that is
        // entirely negative still has its top at +2 dBm.
        if (maxDbm.getValue() > plotTopValue)
        {
            plotTopValue = maxDbm.getValue();
        }

        plotTopValue += 2.0;
        return plotTopValue;
    }

    public void setColorScheme(ColorScheme colorScheme)
    {
    }

    /*
     * Cache object used to determine if trace needs to be repainted on screen.
     * This is separate from the overall trace model since this really only looks at trace data and not rendering settings.
     */
    private static class TracePaintData
    {
        private final TracePoint tracePointStart;
        private final TracePoint tracePointEnd;
        private final int width;
        private final int height;

        public TracePaintData(TracePoint startTp, TracePoint endTp, int width, int height)
        {
            tracePointStart = startTp;
            tracePointEnd = endTp;
            this.width = width;
            this.height = height;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + height;
            result = prime * result + ((tracePointEnd == null) ? 0 : tracePointEnd.hashCode());
            result = prime * result + ((tracePointStart == null) ? 0 : tracePointStart.hashCode());
            result = prime * result + width;
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            TracePaintData other = (TracePaintData)obj;

            if (height != other.height)
                return false;
            if (tracePointEnd == null)
            {
                if (other.tracePointEnd != null)
                    return false;
            }
            else if (!tracePointEnd.equals(other.tracePointEnd))
                return false;
            if (tracePointStart == null)
            {
                if (other.tracePointStart != null)
                    return false;
            }
            else if (!tracePointStart.equals(other.tracePointStart))
                return false;
            if (width != other.width)
                return false;
            return true;
        }
    }
}
