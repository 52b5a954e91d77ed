/*
 * Edits the stop frequency of the sweep by turning it into a new center frequency and span while
 * the current start frequency stays fixed. The OK listener reads the typed value and the chosen
 * unit, derives the start from the desired center and span, and computes the new span and then the
 * new center. It adds an RBW when the model returns one, sends the list to the Decimator, writes
 * it into the desired settings and closes the popup. init fills the desired field from the desired
 * center plus half the desired span, and the actual field from the actual pair, both labelled in
 * the desired center's unit.
 */
package com.pellevex.decimator.view.menu.frequency;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Ratio;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.FrequencyEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class StopFrequencyEditPanel extends FrequencyEditPanel
{
	private static final long serialVersionUID = -6037251344729270152L;
	
	////
	// Public Methods
	////
	public StopFrequencyEditPanel(String title, LayeredGridPanel layeredGridPanel, Decimator decimator, Settings desiredSettings, Settings actualSettings, SessionId sessionId)
	{
		super(title, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);
		_okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{										
				// A null result leaves the popup open and changes nothing, since every later step
				// needs a parsed number.
				Double desiredDouble = _desiredValue.getDouble();
				if (desiredDouble != null)
				{
					FrequencyUnit unit = (FrequencyUnit) _unitsComboBox.getSelectedItem();
					CenterFrequency cf = (CenterFrequency) _desiredSettings.getSetting(SettingKey.CENTER_FREQUENCY);
					Span span = (Span) _desiredSettings.getSetting(SettingKey.SPAN);
					FrequencyUnit spanUnit = span.getFrequencyUnit();
					Frequency stopFreq = new Frequency(desiredDouble.doubleValue(), unit);
					
					// Calculate the span first
					Frequency startFreq = new Frequency(cf.getValueHz() - 0.5 * span.getValueHz(), FrequencyUnit.HZ);
					// Example: a center of 100 MHz and a span of 20 MHz give a start of 90 MHz, so
					// a stop of 120 MHz gives a span of 30 MHz and, below, a center of 105 MHz,
					// which keeps the start at 90 MHz.
					Span calculatedSpan = new Span(stopFreq.getValueHz() - startFreq.getValueHz(), FrequencyUnit.HZ);
					
					// Convert the span to the current span units and back to a span.  Use this span from
					// this point on.
					calculatedSpan = new Span(calculatedSpan.getValue(spanUnit), spanUnit);
					
					// Calculate cf
					CenterFrequency calculatedCf = new CenterFrequency(stopFreq.getValueHz() - 0.5 * calculatedSpan.getValueHz(), FrequencyUnit.HZ);
					// The center is computed from the span after its unit round trip, not the raw
					// one, and is then replaced by what getValidCf returns for the actual
					// settings, the entered unit and that span.
					calculatedCf = CenterFrequencyEditPanel.getValidCf(actualSettings, unit, calculatedSpan, calculatedCf);
					
					// Mark the entered value as valid.
					_desiredValue.setValid();
										
					// Update the Decimator				
					ArrayList settingsList = new ArrayList<>();
					settingsList.add(calculatedCf);
					settingsList.add(calculatedSpan);
					Rbw rbw = DecimatorModel.getRbw((RbwMode) desiredSettings.getSetting(SettingKey.RBW_MODE), calculatedSpan, (Ratio) desiredSettings.getSetting(SettingKey.RATIO));
					if (rbw != null) settingsList.add(rbw);
										
					// The Decimator receives _desiredSettings before the next line updates it, so
					// at that point it sees the old desired values next to the new list.
					_decimator.setSettings(settingsList, _desiredSettings, _sessionId);
					_desiredSettings.setSettings(settingsList, true);
					
					// Get rid of the edit popup
					_layeredGridPanel.hideEditLayer();
				}
			}
		});
	}

	////
	// DecimatorPanel Methods
	////
	@Override
	public void init()
	{
		// Desired
		CenterFrequency cf = (CenterFrequency) _desiredSettings.getSetting(SettingKey.CENTER_FREQUENCY);
		Span span = (Span) _desiredSettings.getSetting(SettingKey.SPAN);
		// The stop is the center plus half the span: 100 MHz and 20 MHz give 110 MHz, which is
		// shown in the center's own unit.
		Frequency stopFreq = new Frequency(cf.getValueHz() + 0.5 * span.getValueHz(), FrequencyUnit.HZ);
		Frequency startFreqInUnits = new Frequency(stopFreq.getValue(cf.getFrequencyUnit()), cf.getFrequencyUnit());
		_desiredValue.setText(startFreqInUnits.toValueString(cf.getFrequencyUnit()));
		_unitsComboBox.setSelectedItem(cf.getFrequencyUnit());
		
		// Actual, shown in the desired units
		CenterFrequency actualCf = (CenterFrequency) _actualSettings.getSetting(SettingKey.CENTER_FREQUENCY);
		// The span and the center frequency both come from the actual settings.
		span = (Span) _actualSettings.getSetting(SettingKey.SPAN);
		stopFreq = new Frequency(actualCf.getValueHz() + 0.5 * span.getValueHz(), FrequencyUnit.HZ);
		startFreqInUnits = new Frequency(stopFreq.getValue(actualCf.getFrequencyUnit()), actualCf.getFrequencyUnit());
		_actualValue.setText(startFreqInUnits.toValueString(cf.getFrequencyUnit()));
		_actualUnits.setText(cf.getFrequencyUnit().toString());
	}
}
