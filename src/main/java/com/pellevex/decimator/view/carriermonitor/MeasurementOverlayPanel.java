/*
 * Builds a single GridBag column held at the top of a BorderLayout. The column shows the
 * measurement's name in white on its overall-status color, then one result panel per analysis.
 * Each analysis panel gets a half-transparent copy of the scheme's display color and a fixed
 * preferred height.
 */
package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.settings.ColorScheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MeasurementOverlayPanel extends JPanel
{
	private static final long serialVersionUID = -1776878001836798604L;

	protected JPanel _centerPanel = new JPanel(new GridBagLayout());
	
	protected JLabel _titleLabel = new JLabel();
	
	public MeasurementOverlayPanel(Measurement measurement, ColorScheme colorScheme)
	{
		// Create a panel to hold the measurement information
		setLayout(new BorderLayout());

		_centerPanel.setBackground(colorScheme.getDisplayPanelColor());
		
		GridBagConstraints gc = new GridBagConstraints();

		// Add a label to show the user which measurement is associated with this panel
		_titleLabel.setText(measurement.getName());
        _titleLabel.setOpaque(true);
        _titleLabel.setBackground(measurement.getOverallStatus().getColor());
        _titleLabel.setForeground(Color.WHITE);
		// The title sits alone on row 0, and weightx 1.0 with horizontal fill stretches it and the
		// analysis rows below it across the full width.
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 1.0d;
		gc.insets = new Insets(0,0,0,0);
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		_centerPanel.add(_titleLabel,gc);
		
		for (Analysis analysis : measurement.getAnalyses())
		{
			JPanel overlay = analysis.getAnalysisResultPanel(colorScheme.getDisplayPanelColor(),null);
			overlay.setOpaque(true);
			Color c = colorScheme.getDisplayPanelColor();
			int r = c.getRed();
			int g = c.getGreen();
			int b = c.getBlue();
			int a = c.getAlpha();
			// Halving the alpha makes the overlay see-through. For example, an opaque alpha of 255
			// becomes 127, because the cast truncates 127.5.
			a = (int)(a/2d);
			overlay.setBackground(new Color(r,g,b,a));
			// A preferred width of 1 leaves the width to the horizontal fill, while the height is
			// held at 160 pixels.
			overlay.setPreferredSize(new Dimension(1,160));
			// Each analysis goes on the next row below the title, in the order getAnalyses returns
			// them.
			gc.gridy++;
			gc.insets = new Insets(2,5,2,5);
			gc.fill = GridBagConstraints.HORIZONTAL;
			_centerPanel.add(overlay,gc);
		}
		
		// Add the overlay panel to the page
		add(_centerPanel,BorderLayout.NORTH);
	}
}
