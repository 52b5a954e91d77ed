/*
 * Holds the six header labels of the marker legend's title row: number, style, type, frequency,
 * power and band power. The public constructor supplies the header texts. The protected one
 * accepts any six labels and sets all of them to a 20-point font. setColorScheme gives all six the
 * scheme's foreground and background colors, and MarkerLegendPanel reads them through the getters
 * to place them in its grid.
 */
package com.pellevex.decimator.view.markers;

import com.pellevex.decimator.model.settings.ColorScheme;

import java.awt.Font;

import javax.swing.JLabel;

public class MarkerTitleLabels {
	
	private JLabel _numberLabel;
	private JLabel _imageLabel;
	private JLabel _typeLabel;
	private JLabel _freqLabel;
	private JLabel _powerLabel;
	private JLabel _bandPowerLabel;

	/**
	 * Builds the header texts; note the second column is headed "Style" while its getter is
	 * getImageLabel.
	 */
	public MarkerTitleLabels() {
		this(new JLabel("#"), new JLabel ("Style"), new JLabel("Type"), new JLabel("Frequency"), new JLabel("Power"),
				new JLabel("Band Power"));
	}

	/**
	 * The six columns in the given labels; MarkerLabels fills them with one marker's values.
	 */
	protected MarkerTitleLabels(JLabel numberLabel, JLabel imageLabel, JLabel typeLabel, JLabel freqLabel,
			JLabel powerLabel, JLabel bandPowerLabel) {
		_numberLabel = numberLabel;
		_imageLabel = imageLabel;
		_typeLabel = typeLabel;
		_freqLabel = freqLabel;
		_powerLabel = powerLabel;
		_bandPowerLabel = bandPowerLabel;
		// The size comes from the number label's font family and style and is applied to all six
		// labels, so the caller's own fonts on the other five are replaced.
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
	 * Each of the six labels gets the same foreground and background from the scheme.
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
