package com.pellevex.decimator.view.markers;

import com.pellevex.decimator.model.settings.ColorScheme;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Column headings for the marker legend, matching the six columns of each MarkerLabels row.
 */
public class MarkerTitleLabels {
	
	private JLabel _numberLabel = new JLabel("#");
	private JLabel _imageLabel = new JLabel ("Style");
	private JLabel _typeLabel = new JLabel("Type");
	private JLabel _freqLabel = new JLabel("Frequency");
	private JLabel _powerLabel = new JLabel("Power");
	private JLabel _bandPowerLabel = new JLabel("Band Power");

	public MarkerTitleLabels() {
		// All headings share the default label font family and style, enlarged to 20 points.
		Font f = _numberLabel.getFont();
		Font f2 = new Font(f.getName(), f.getStyle(), 20);
		_numberLabel.setFont(f2);
		_imageLabel.setFont(f2);
		_typeLabel.setFont(f2);
		_freqLabel.setFont(f2);
		_powerLabel.setFont(f2);
		_bandPowerLabel.setFont(f2);
	}
	
	public JLabel getNumberLabel() {
		return _numberLabel;
	}
	
	public JLabel getImageLabel() {
		return _imageLabel;
	}
	
	public JLabel getTypeLabel() {
		return _typeLabel;
	}
	
	public JLabel getFrequencyLabel() {
		return _freqLabel;
	}
	
	public JLabel getPowerLabel() {
		return _powerLabel;
	}
	
	public JLabel getBandPowerLabel() {
		return _bandPowerLabel;
	}
	
	/**
	 * Background only shows if the labels are opaque; setting it still keeps them consistent with
	 * the scheme.
	 */
	public void setColorScheme(ColorScheme scheme) {
		_numberLabel.setForeground(scheme.getForegroundColor());
		_numberLabel.setBackground(scheme.getBackgroundColor());
		
		_imageLabel.setForeground(scheme.getForegroundColor());
		_imageLabel.setBackground(scheme.getBackgroundColor());
		
		_typeLabel.setForeground(scheme.getForegroundColor());
		_typeLabel.setBackground(scheme.getBackgroundColor());
		
		_freqLabel.setForeground(scheme.getForegroundColor());
		_freqLabel.setBackground(scheme.getBackgroundColor());
		
		_powerLabel.setForeground(scheme.getForegroundColor());
		_powerLabel.setBackground(scheme.getBackgroundColor());
		
		_bandPowerLabel.setForeground(scheme.getForegroundColor());
		_bandPowerLabel.setBackground(scheme.getBackgroundColor());
	}
}
