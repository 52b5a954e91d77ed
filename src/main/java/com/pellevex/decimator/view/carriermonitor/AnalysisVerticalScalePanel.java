package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.MinMaxValues;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.text.DecimalFormat;

import javax.swing.JPanel;

/**
 * The value axis left of an analysis plot: the max, middle and min of the range the plot uses
 * (Analysis.computeMinMaxValues), from top to bottom.
 */
public class AnalysisVerticalScalePanel extends JPanel
{
	private static final long serialVersionUID = 6281760150853317062L;

	private Analysis _analysis = null;

	public AnalysisVerticalScalePanel(Analysis analysis)
	{
		_analysis = analysis;
		// Not opaque, so the parent's background shows around the labels.
		setOpaque(false);
		// Fixed 40-pixel width; the height comes from the layout.
		setPreferredSize(new Dimension(40, 1));
	}

	@Override
	public void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);

		MinMaxValues minMaxValues = _analysis.computeMinMaxValues();
		double min = minMaxValues.getMin();
		double max = minMaxValues.getMax();

		// With no history and no threshold lines the bounds are not finite: no axis then.
		if (Double.isInfinite(min) || Double.isNaN(min) || Double.isInfinite(max) || Double.isNaN(max))
		{
			return;
		}

		int height = getHeight();
		DecimalFormat df = new DecimalFormat("#.#");
		graphics.setFont(new Font(graphics.getFont().getName(), Font.BOLD, 9));

		// The same baselines, 8 and height-2, that the plot uses for its max and min labels.
		graphics.drawString(df.format(max), 2, 8);
		// The baseline is 4 pixels below the middle, about half the 9-point text height, so the
		// label centres on the middle.
		graphics.drawString(df.format((min + max) / 2d), 2, (height / 2) + 4);
		graphics.drawString(df.format(min), 2, height - 2);
	}
}
