package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;

import javax.swing.JLabel;

/**
 * The title row of an analysis result: its name and latest value, on its status colour.
 */
public class AnalysisTitleLabel extends JLabel
{
	private static final long serialVersionUID = 2417040496418062723L;

	public AnalysisTitleLabel(Analysis analysis)
	{
		// Text and colour are fixed when the label is built; later results need a new label.
		super(analysis.getName() + "  " + analysis.getSummaryValue());
		// A JLabel is not opaque by default, and without this the status background would not be
		// painted.
		setOpaque(true);
		setBackground(analysis.getAnalysisStatus().getColor());
	}
}
