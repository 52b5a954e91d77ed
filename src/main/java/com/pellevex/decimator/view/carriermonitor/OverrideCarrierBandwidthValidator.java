/*
 * Checks the carrier bandwidth override inputs against the model's desired span and packs the
 * outcome into OverrideCarrierBandwidthData. Checks run only on firmware below 3.0 with the
 * override box ticked; otherwise the result is valid, with no span override, a null bandwidth and
 * an empty message, which the analyses Apply handler then writes into the measurement.
 */
package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.DecimatorStatus;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.menu.frequency.FrequencyTextField;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class OverrideCarrierBandwidthValidator
{
	public static OverrideCarrierBandwidthData validate(
			DecimatorModel decimatorModel,
			JCheckBox overrideSpanOnCheckBox,
			FrequencyTextField textField,
			JComboBox textFieldComboBox)
	{
		boolean valid = true;
		boolean overrideSpan = false;
		Frequency carrierBandwidth = null;
		String msg = "";
		
		if(getFirmwareVersion(decimatorModel) < 3.0)
		{
			if(overrideSpanOnCheckBox.isSelected())
			{
				Span span = 
						(Span) decimatorModel.getDesiredSettings().getSetting(SettingKey.SPAN);

				overrideSpan = overrideSpanOnCheckBox.isSelected();
				Double freqFromTextField = textField.getDouble();

				if(freqFromTextField != null)
				{
					// Check to make sure the span is not above the min. span (16 KHz).
					Span minSpan = new Span(16.0, FrequencyUnit.KHZ);
					// Every failing check overwrites msg, so the last failure is the one reported.
					// Example: span 20 kHz and 0.5 kHz entered: the span check fails (20 above 16
					// kHz), the span-limit check passes, the 1 kHz check fails, and the message
					// asks for at least 1 kHz.
					if(span.getValueHz() > minSpan.getValueHz())
					{
						msg = "Set the span to min span before measuring small carriers.";
						valid = false;
					}
					
					// The unit comes from the combo box, so 2 entered with kHz selected becomes
					// 2000 Hz for the Hz comparisons below.
					FrequencyUnit freqUnit = 
						(FrequencyUnit)textFieldComboBox.getSelectedItem();

					carrierBandwidth =
						new Frequency(freqFromTextField.doubleValue(), freqUnit);
					
					// Check to make sure the carrier bandwidth is <= span.
					if(carrierBandwidth.getValueHz() > span.getValueHz())
					{
						msg = "Carrier Bandwidth Override can not be greater than the measured span of " +
								span.getValue(span.getFrequencyUnit()) + " " + span.getFrequencyUnit() + ".";
						
						valid = false;
					}
					
					// Check to make sure the carrier bandwidth is >= 1 KHz.
					Span minBw = new Span(1.0, FrequencyUnit.KHZ);
					if(carrierBandwidth.getValueHz() < minBw.getValueHz())
					{
						msg = "Carrier Bandwidth Override must be >= " +
								minBw.getValue(minBw.getFrequencyUnit()) + " " +
								minBw.getFrequencyUnit() + ".";
						
						valid = false;
					}
				}
				else
				{
					// A ticked box with no number from the field fails, and carrierBandwidth stays
					// null.
					msg = "Enter a Carrier Bandwidth Override.";
					valid = false;
				}
			}
		}
		
		return new OverrideCarrierBandwidthData(
				valid,
				overrideSpan,
				carrierBandwidth,
				msg);
	}
	
	/**
	 * Reads the firmware version from the STATUS entry of the actual settings; the analyses card
	 * uses the same value to place its Apply row.
	 */
	public static double getFirmwareVersion(DecimatorModel decimatorModel)
	{
		return 
				((DecimatorStatus)decimatorModel.getActualSettings().getSetting(SettingKey.STATUS)).getFirmwareVersionDouble();
	}
}
