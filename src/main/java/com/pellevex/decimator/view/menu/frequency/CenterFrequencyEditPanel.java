/*
 * Edits the center frequency. The OK listener reads the typed number and unit and clamps the value
 * with getValidCf, using the actual min/max center frequency and max span plus the desired span.
 * It then sends the result to the Decimator, stores it as desired and closes the edit layer. init
 * fills the desired field and unit box from the desired setting and shows the actual value in that
 * same unit. getValidCf is public and static and uses no panel state.
 */
package com.pellevex.decimator.view.menu.frequency;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.MaxCenterFrequency;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.MinCenterFrequency;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.FrequencyEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CenterFrequencyEditPanel extends FrequencyEditPanel
{
	private static final long serialVersionUID = -2182237247674886054L;

	public CenterFrequencyEditPanel(String displayName, 
									LayeredGridPanel layeredGridPanel,
									Decimator decimator, 
									Settings desiredSettings,
									Settings actualSettings, 
									SessionId sessionId)
	{
		super(displayName, 
			  layeredGridPanel, 
			  decimator, 
			  desiredSettings,
			  actualSettings, 
			  sessionId);
		
		_okButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				Double newValue = _desiredValue.getDouble();
				
				// When getDouble yields null the listener does nothing: no setting is sent and the
				// edit layer stays shown.
				if (newValue != null){
					FrequencyUnit newUnits = (FrequencyUnit)_unitsComboBox.getSelectedItem();
					
					//Ensure that center freq is valid and caters for min, max and span
					CenterFrequency centerFreq = new CenterFrequency(newValue, newUnits);
					Span desiredSpan = (Span)(_desiredSettings.getSetting(SettingKey.SPAN));
					// The span comes from desired settings while the limits come from actual
					// settings, so a span that has been requested is used even if it is not yet
					// applied.
					CenterFrequency newCenterFreq = getValidCf(actualSettings, newUnits, desiredSpan, centerFreq);
					
					//Update Model & Decimator
					_desiredValue.setValid(); 
					// The clamped value, not the typed one, is what goes to the Decimator and into
					// desired settings, so the field can later show a different number than was
					// entered.
					_decimator.setSetting(newCenterFreq, _desiredSettings, _sessionId);
					_desiredSettings.setSetting(newCenterFreq, true); //Commit to desired settings once determined valid 
					_layeredGridPanel.hideEditLayer();
				}
			}
		});
	}
	
	
	@Override
	public void init() {
		
		CenterFrequency centerFrequency = (CenterFrequency)_desiredSettings.getSetting(SettingKey.CENTER_FREQUENCY);
		_desiredValue.setText(centerFrequency.toValueString(centerFrequency.getFrequencyUnit()));	
		_unitsComboBox.setSelectedItem(centerFrequency.getFrequencyUnit());	//init selected units
		
		CenterFrequency aCF = (CenterFrequency)_actualSettings.getSetting(SettingKey.CENTER_FREQUENCY);
		// The actual value is formatted in the desired setting's unit, and the unit label uses
		// that same unit, so both readings appear in one unit.
		_actualValue.setText(aCF.toValueString(centerFrequency.getFrequencyUnit()));
		_actualUnits.setText(centerFrequency.getFrequencyUnit().toString());
	}
	
	//________________________[static helper]_______________________________________
	
	/**
	 * Resolves any conflicts between requested CF and the current min,max and span
	 * Unit of returned CF matches requested units 
	 */
	public static CenterFrequency getValidCf(final Settings actualSettings, final FrequencyUnit units, final Span desiredSpan, final CenterFrequency freq)
	{

		CenterFrequency adjustedFreq = freq;
		
		//1. Apply min/max CF
		MinCenterFrequency minCF = (MinCenterFrequency)actualSettings.getSetting(SettingKey.MIN_CENTER_FREQUENCY); 
		MaxCenterFrequency maxCF = (MaxCenterFrequency)actualSettings.getSetting(SettingKey.MAX_CENTER_FREQUENCY);

		// Step 1 clamps to the actual min/max. A clamped value is built in HZ and converted back
		// to the requested units at the end.
		if (adjustedFreq.getValueHz() < minCF.getValueHz()){
			adjustedFreq = new CenterFrequency(minCF.getValueHz(), FrequencyUnit.HZ);
		}
		else if (adjustedFreq.getValueHz() > maxCF.getValueHz()){
			adjustedFreq = new CenterFrequency(maxCF.getValueHz(), FrequencyUnit.HZ);
		}
		
		//2. Apply CF + desired span/2 constraints
		MaxSpan maxSpan = (MaxSpan)actualSettings.getSetting(SettingKey.MAX_SPAN);
		// The outer window reaches half the max span beyond each end of the center frequency
		// range. Example: min 1 MHz, max 2 MHz and max span 1 MHz give limits of 0.5 MHz and 2.5
		// MHz.
		double lowerLimit = minCF.getValueHz() - (maxSpan.getValueHz()/2.0);
		double upperLimit = maxCF.getValueHz() + (maxSpan.getValueHz()/2.0);
		
		// Step 2 keeps the desired span inside that window by shifting the center. In the example,
		// a 3 MHz desired span with a 1 MHz center gives 1 - 1.5 = -0.5 MHz, which is below 0.5
		// MHz, so the center becomes 0.5 + 1.5 = 2 MHz. This result is not checked against min/max
		// again.
		if ((adjustedFreq.getValueHz() - 0.5*desiredSpan.getValueHz()) < lowerLimit){
			adjustedFreq = new CenterFrequency(lowerLimit + (0.5*desiredSpan.getValueHz()), FrequencyUnit.HZ);
		}
		else if ((adjustedFreq.getValueHz() + 0.5*desiredSpan.getValueHz()) > upperLimit){
			adjustedFreq = new CenterFrequency(upperLimit - (0.5*desiredSpan.getValueHz()), FrequencyUnit.HZ);
		}
		
		//return requested units
		return new CenterFrequency(adjustedFreq.getValue(units), units);
	} 
}
