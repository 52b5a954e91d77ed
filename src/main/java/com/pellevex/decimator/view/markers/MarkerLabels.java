package com.pellevex.decimator.view.markers;

import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.view.menu.marker.MarkerMenuListBuilder;
import com.pellevex.decimator.view.screen.ShortCutMenuLabel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * One marker's row in the marker legend, in the six columns of MarkerTitleLabels. Clicking any of
 * the labels opens the Markers menu.
 */
public class MarkerLabels {

	private JLabel _numberLabel;
	private JLabel _imageLabel;
	private JLabel _typeLabel;
	private JLabel _freqLabel;
	private JLabel _powerLabel;
	private JLabel _bandPowerLabel;

	public MarkerLabels(DecimatorPanel dp) {
		_numberLabel = new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON);
		_imageLabel = new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON);
		_typeLabel = new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON);
		_freqLabel = new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON);
		_powerLabel = new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON);
		_bandPowerLabel = new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON);

		// Same 20 point font as the title row, so the columns line up.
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
	 * The number label takes the marker's own colour again on the next updateValues.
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

	/**
	 * Fills the row. A null frequency, power or band power leaves its column blank. The frequency
	 * is shown in the unit it carries; DELTA and COPOL_CROSSPOL powers are differences, so they are
	 * shown in dB rather than dBm.
	 */
	public void updateValues(String number, BufferedImage image, MarkerStyle style, Color color, Frequency freq,
			Power power, Power bandPower) {

		_numberLabel.setText(number);
		_numberLabel.setForeground(color);

		_imageLabel.setIcon(image == null ? null : new ImageIcon(image));

		_typeLabel.setText(style.toString());

		if (freq != null) {
			_freqLabel.setText(freq.toDisplayString(freq.getFrequencyUnit()));
		} else {
			_freqLabel.setText("");
		}

		if (power != null) {
			String unit = (style == MarkerStyle.NORMAL) ? " dBm" : " dB";
			_powerLabel.setText(power.toOutputString() + unit);
		} else {
			_powerLabel.setText("");
		}

		if (bandPower != null) {
			_bandPowerLabel.setText(bandPower.toOutputString() + " dBm");
		} else {
			_bandPowerLabel.setText("");
		}
	}
}
