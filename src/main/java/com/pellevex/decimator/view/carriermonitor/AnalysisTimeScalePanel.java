package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisResult;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;

/**
 * The time axis below an analysis plot: evenly spaced TimeScaleValue labels from the first to the
 * last historical date, at the same x positions the plot uses.
 */
public class AnalysisTimeScalePanel extends JPanel
{
	private static final long serialVersionUID = -5838410930287035470L;

	private static final int HEIGHT = 20;

	/**
	 * About one label per this many pixels.
	 */
	private static final int PIXELS_PER_LABEL = 100;

	private static final long ONE_DAY_MS = 86400000L;

	private Analysis _analysis = null;

	public AnalysisTimeScalePanel(Analysis analysis)
	{
		_analysis = analysis;
		setOpaque(false);
		resetSize();
	}

	/**
	 * Back to the unzoomed size.
	 */
	public void resetSize()
	{
		// A width of 1 leaves the width to the layout; only the height is fixed.
		setPreferredSize(new Dimension(1, HEIGHT));
		revalidate();
	}

	/**
	 * The labels for a panel of the given width; none until the history spans some time. Only the
	 * inner labels get a tick line, the two end labels sit at the panel's edges.
	 */
	private ArrayList<TimeScaleValue> getTimeScaleValues(int width)
	{
		ArrayList<TimeScaleValue> timeScaleValues = new ArrayList<TimeScaleValue>();

		AnalysisResult result = _analysis.getAnalysisResult();
		Date firstDate = result.getFirstDate();
		Date lastDate = result.getLastDate();

		// Requiring lastDate to be after firstDate keeps getX from dividing by zero.
		if ((firstDate != null) && (lastDate != null) && lastDate.after(firstDate))
		{
			long rangeMs = lastDate.getTime() - firstDate.getTime();
			// Over a day, the date is shown as well; within a day, only the time.
			SimpleDateFormat format = new SimpleDateFormat((rangeMs > ONE_DAY_MS) ? "MM/dd HH:mm" : "HH:mm:ss");
			// Example: width 450 gives 4 intervals and 5 labels. Anything under 200 pixels gives 1
			// interval, with just the two end labels.
			int numIntervals = Math.max(1, width / PIXELS_PER_LABEL);

			for (int i = 0; i <= numIntervals; i++)
			{
				// Multiplying before dividing keeps the spacing exact to the millisecond.
				Date date = new Date(firstDate.getTime() + ((rangeMs * i) / numIntervals));
				int x = (int)AnalysisHistoricalPlotPanel.getX(date, firstDate, lastDate, width);
				timeScaleValues.add(new TimeScaleValue(x, format.format(date), (i > 0) && (i < numIntervals)));
			}
		}

		return timeScaleValues;
	}

	@Override
	public void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);

		int width = getWidth();
		graphics.setFont(new Font(graphics.getFont().getName(), Font.BOLD, 9));

		for (TimeScaleValue timeScaleValue : getTimeScaleValues(width))
		{
			int x = timeScaleValue.getXPixelLocation();
			if (timeScaleValue.isPaintLine())
			{
				graphics.drawLine(x, 0, x, 4);
			}

			// Centre the label on its position, kept inside the panel.
			int labelWidth = graphics.getFontMetrics().stringWidth(timeScaleValue.getTimeLabel());
			int labelX = Math.max(0, Math.min(width - labelWidth, x - (labelWidth / 2)));
			// Baseline 16 of the 20-pixel height, below the 4-pixel tick.
			graphics.drawString(timeScaleValue.getTimeLabel(), labelX, HEIGHT - 4);
		}
	}
}
