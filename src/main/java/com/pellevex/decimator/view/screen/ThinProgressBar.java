package com.pellevex.decimator.view.screen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Implements a thin progress behavior.
 * <p>
 * The progress bar can be flagged 'available' which causes it to appear as a thin line. This avoids it from being
 * removed which makes it easier for updates.
 * <p>
 * When the progress bar is flagged 'unavailable' (default) it will not be displayed (Swing API says not visible). Use
 * this to hide the bar to save on space.
 *
 */
public class ThinProgressBar extends JPanel
{
    private static final long serialVersionUID = 1L;

    public static final long PAINT_NO_PAINT_THRESHOLD_MS = 2000;

    private static final int PAINT_INTERVAL_MS = 250;

    private static final Dimension AVAILABLE_DIMENSION = new Dimension(1, 3);
    private static final Dimension COLLAPSED_DIMENSION = new Dimension(0, 0);

    private final Color paintColor;

    private final Color bkColor;

    private double pct = 0;

    private long approxNumPaints = 0;

    private Timer timer;

    private boolean available = false;

    public ThinProgressBar(Color paintColor, Color bkColor)
    {
        this.paintColor = paintColor;
        this.bkColor = bkColor;

        // Force no border.
        setBorder(null);

        // Not available by default.
        setAvailable(false);
    }

    /**
     * Starts or restarts the effect (animated progress bar);
     *
     * @param totalMs
     *            total duration until completion.
     */
    public void restart(long totalMs)
    {
        // Any timer that is already running is cancelled first, so two timers never advance the bar.
        stop();
        timer = new java.util.Timer();
        // Expected number of ticks until full; each tick adds 1/approxNumPaints. Example: 2000 ms
        // at 250 ms gives 8 ticks of 0.125.
        approxNumPaints = totalMs / PAINT_INTERVAL_MS;
        timer.schedule(new PaintTask(this), 0, PAINT_INTERVAL_MS);
    }

    /**
     * Increments % and repaints.
     */
    public void incrementPctAndPaint()
    {
        // Runs on the event thread through PaintTask; stop is called once the fill reaches 100%,
        // which resets it to empty.
        pct += ((double) 1) / approxNumPaints;
        invalidate();
        repaint();
        if (pct >= 1.0)
        {
            stop();
        }
    }

    /**
     * Stop the effect and reset the progress bar.
     */
    public void stop()
    {
        pct = 0;
        if (timer != null)
        {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * @return true if the bar is available for painting. Note that when false (default) it may still be running but not
     *         be painted (either visible or not SWING API specifies).
     */
    public boolean isAvailable()
    {
        return available;
    }

    /**
     * Flag the bar as available if true. Note that the bar (and timers) may still be running. A false value just means
     * not to paint or if hidden always return false in the SWING specifications.
     *
     * @param available
     */
    public void setAvailable(boolean available)
    {
        this.available = available;
        if (available)
        {
            setPreferredSize(AVAILABLE_DIMENSION);
        }
        else
        {
            setPreferredSize(COLLAPSED_DIMENSION);
        }
    }

    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        int filledWidth = (int) (pct * getWidth());
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(paintColor);
        g2.fillRect(0, 0, filledWidth, getHeight());
        g2.setPaint(bkColor);
        g2.fillRect(filledWidth, 0, getWidth() - filledWidth, getHeight());
        // Disposes the Graphics passed in by Swing rather than a copy of it.
        g2.dispose();
    }

    class PaintTask extends TimerTask
    {
        private ThinProgressBar thinProgressBar;

        public PaintTask(ThinProgressBar thinProgressBar)
        {
            this.thinProgressBar = thinProgressBar;
        }

        @Override
        public void run()
        {
            // Call back on EDT.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    thinProgressBar.incrementPctAndPaint();
                }

            });
        }
    }
}
