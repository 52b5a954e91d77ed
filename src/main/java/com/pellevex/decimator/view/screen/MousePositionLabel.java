package com.pellevex.decimator.view.screen;

import com.pellevex.decimator.model.types.Frequency;

import java.awt.Color;
import java.text.DecimalFormat;

import javax.swing.JLabel;

/**
 * Label shows the current mouse position.
 */
public class MousePositionLabel extends JLabel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Comma grouping and up to six fractional digits, which at MHz scale is down to whole Hz; for
	 * example 1234.5 shows as 1,234.5 MHz.
	 */
	private final DecimalFormat _freqFormatter = new DecimalFormat("###,###.######");

	/**
	 * Constructor
	 */
	public MousePositionLabel() {
		this.setBackground(new Color(0, 0, 0));
		this.setForeground(new Color(0, 255, 0));
		this.setOpaque(true);
		// A single space rather than empty text keeps the label's height while no position is
		// shown.
		this.setText(" ");
	}

	/**
	 * Method sets the frequency value to the label 
	 * 
	 * @param frequency Frequency value to display
	 */
	public void setFrequency(Frequency frequency) {
		this.setText(_freqFormatter.format(frequency.getValueMHz()) + " MHz");
	}
}
