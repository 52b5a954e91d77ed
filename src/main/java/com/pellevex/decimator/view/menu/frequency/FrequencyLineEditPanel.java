/*
 * Edits the frequency of one line held in a FrequencyLineCfg. The OK listener parses the typed
 * value and unit and clamps it to the actual min/max center frequency with getValidLineFreq. It
 * then stores the result in the line configuration, hides the edit layer and fires a trace change
 * on the DecimatorModel. Unlike the center frequency panel, it sends nothing to the Decimator and
 * leaves the desired settings alone. init shows the line's current frequency and hides the
 * actual-value fields.
 */
package com.pellevex.decimator.view.menu.frequency;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.frequencyline.FrequencyLineCfg;
import com.pellevex.decimator.model.settings.MaxCenterFrequency;
import com.pellevex.decimator.model.settings.MinCenterFrequency;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.FrequencyEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FrequencyLineEditPanel extends FrequencyEditPanel
{	
	private static final long serialVersionUID = -2182237247674886054L;

	/**
	 * The line configuration being edited; init reads it and the OK listener writes it.
	 */
	private FrequencyLineCfg _frequencyLineCfg;
	private DecimatorModel _decimatorModel;
	
	public FrequencyLineEditPanel(String displayName, 
	                              LayeredGridPanel layeredGridPanel, 
	                              Decimator decimator, 
	                              Settings desiredSettings,
					  	          Settings actualSettings, 
					              FrequencyLineCfg frequencyLineCfg, 
					              DecimatorModel decimatorModel, 
					              SessionId sessionId)
	{
		super(displayName, 
			  layeredGridPanel, 
			  decimator, 
			  desiredSettings,
			  actualSettings,
			  sessionId);
		_frequencyLineCfg = frequencyLineCfg;
		_decimatorModel = decimatorModel;
		
		_okButton.addActionListener(new ActionListener() {
			 @Override
			 public void actionPerformed(ActionEvent event) 
			 {
					Double newValue = _desiredValue.getDouble();
					
					// When getDouble yields null nothing changes and the edit layer stays shown.
					if (newValue != null){
						FrequencyUnit newUnits = (FrequencyUnit)_unitsComboBox.getSelectedItem();
						
						//Ensure that frequency value is valid regards min/max limits
						//We do not take into account the span
						Frequency freq = new Frequency(newValue, newUnits);
						// The span is not considered, so a line that is inside min/max can still
						// lie outside the current center frequency ± half span.
						Frequency newFreq = getValidLineFreq(actualSettings, newUnits, freq);
						
						//Update Model & Decimator
						_desiredValue.setValid(); 
						// The configuration is updated before fireTraceChanged below. That event
						// is the only notice of the new value, since nothing goes to the
						// Decimator.
						_frequencyLineCfg.setFrequency(newFreq);
						_layeredGridPanel.hideEditLayer();
						//need to notify model of change to the line as well
						_decimatorModel.fireTraceChanged();
					}
				}}
		);
	}
	
	@Override
	public void init()
	{
		Frequency frequency = _frequencyLineCfg.getFrequency();
		_desiredValue.setText(frequency.toValueString(frequency.getFrequencyUnit()));
		// Selecting the line's own unit keeps the unit box consistent with the number that
		// toValueString produced above.
		_unitsComboBox.setSelectedItem(frequency.getFrequencyUnit());
		
		//Note: Actual value does not apply to Frequency Lines
		_actualValue.setVisible(false);
		_actualUnits.setVisible(false);
	}	
	
	//________________________[private methods]______________________________________
	
	/**
	 * Resolves any conflicts between requested frequency and the current min and max 
	 * Unit of returned freq matches requested units 
	 */
	private Frequency getValidLineFreq(final Settings actualSettings, final FrequencyUnit units, final Frequency freq)
	{

		// Starts from the requested value; only an out-of-range value is replaced.
		Frequency adjustedFreq = freq;  
		
		//1. Apply min/max Freq
		MinCenterFrequency minCF = (MinCenterFrequency)actualSettings.getSetting(SettingKey.MIN_CENTER_FREQUENCY); 
		MaxCenterFrequency maxCF = (MaxCenterFrequency)actualSettings.getSetting(SettingKey.MAX_CENTER_FREQUENCY);

		// Clamps to the actual center frequency range. With min 1 MHz and max 2 MHz, a 2.5 MHz
		// request becomes 2,000,000 HZ and is returned as 2 MHz, while 1.5 MHz passes through
		// unchanged.
		if (adjustedFreq.getValueHz() < minCF.getValueHz()){
			adjustedFreq = new Frequency(minCF.getValueHz(), FrequencyUnit.HZ);
		}
		else if (adjustedFreq.getValueHz() > maxCF.getValueHz()){
			adjustedFreq = new Frequency(maxCF.getValueHz(), FrequencyUnit.HZ);
		}
		
		//return requested units
		Frequency reqUnitsFreg = new Frequency(adjustedFreq.getValue(units), units);
			
		return reqUnitsFreg;
	} 
}
