package com.pellevex.decimator.view.markers;

import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.view.menu.marker.MarkerMenuListBuilder;
import com.pellevex.decimator.view.screen.ShortCutMenuLabel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * One marker's row in the marker legend, in the six columns of MarkerTitleLabels. Clicking any of
 * the labels opens the Markers menu.
 */
public class MarkerLabels extends MarkerTitleLabels {

	/**
	 * Each column gets its own label, and every one of them opens the same Markers menu when
	 * clicked.
	 */
	public MarkerLabels(DecimatorPanel dp) {
		super(new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON),
				new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON),
				new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON),
				new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON),
				new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON),
				new ShortCutMenuLabel(dp, MarkerMenuListBuilder.MARKERS_BUTTON));
	}

	/**
	 * Fills the row. A null frequency, power or band power leaves its column blank. The frequency
	 * is shown in the unit it carries; DELTA and COPOL_CROSSPOL powers are differences, so they are
	 * shown in dB rather than dBm.
	 */
	public void updateValues(String number, BufferedImage image, MarkerStyle style, Color color, Frequency freq,
			Power power, Power bandPower) {

		// Only the number column takes the marker's colour; the other columns keep their default
		// foreground.
		getNumberLabel().setText(number);
		getNumberLabel().setForeground(color);

		// A null image clears the icon instead of building an ImageIcon from null.
		getImageLabel().setIcon(image == null ? null : new ImageIcon(image));

		// style must not be null: it is shown here and also picks the power unit below.
		getTypeLabel().setText(style.toString());

		if (freq != null) {
			getFrequencyLabel().setText(freq.toDisplayString(freq.getFrequencyUnit()));
		} else {
			getFrequencyLabel().setText("");
		}

		if (power != null) {
			// Only NORMAL is shown in dBm; every other style, not just DELTA and COPOL_CROSSPOL,
			// is shown in dB.
			String unit = (style == MarkerStyle.NORMAL) ? " dBm" : " dB";
			getPowerLabel().setText(power.toOutputString() + unit);
		} else {
			getPowerLabel().setText("");
		}

		if (bandPower != null) {
			// Band power is always dBm, whatever the style.
			getBandPowerLabel().setText(bandPower.toOutputString() + " dBm");
		} else {
			getBandPowerLabel().setText("");
		}
	}
}
