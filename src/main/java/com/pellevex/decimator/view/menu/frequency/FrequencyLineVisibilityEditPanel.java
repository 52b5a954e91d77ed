/*
 * Combo box panel that shows or hides a frequency line and keeps a shown line in view. commit
 * stores the chosen visibility in the FrequencyLineCfg. ensureLineFrequencyIsInView then moves a
 * shown line back inside the desired center frequency ± half span if needed, and a trace change is
 * fired. FrequencyLineDisplayMenuAction also calls the static helper.
 */
package com.pellevex.decimator.view.menu.frequency;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.frequencyline.FrequencyLineCfg;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

import java.util.logging.Logger;

public class FrequencyLineVisibilityEditPanel extends ComboBoxEditPanel {
	private static Logger _logger = DecimatorLogger.getLogger(FrequencyLineVisibilityEditPanel.class.getName());
	private static final long serialVersionUID = 8013892582271249362L;
	
	private DecimatorModel _decimatorModel;
	private FrequencyLineCfg _frequencyLineCfg;

	public FrequencyLineVisibilityEditPanel(String displayName, 
	                                        Decimator decimator, 
	                                        DecimatorModel decimatorModel,
	                                        Settings desiredSettings, 
	                                        Settings actualSettings,
	                                        SessionId sessionId, 
	                                        FrequencyLineCfg frequencyLineCfg) 
	{
		super(displayName, 
			  decimator, 
			  desiredSettings, 
			  actualSettings,
			  sessionId);
		_decimatorModel = decimatorModel;
		_frequencyLineCfg = frequencyLineCfg;
					
		_desiredCombobox.addItem(TraceVisibility.SHOW);
		_desiredCombobox.addItem(TraceVisibility.HIDE);
	}
	
	@Override
	public void init()
	{
		TraceVisibility defaultVisible = _frequencyLineCfg.getVisible();

		//Suspend the commit listener while the selection is set so that
		//initialising the panel does not trigger a commit
		removeCommitActionListener();
		_desiredCombobox.setSelectedItem(defaultVisible);
		addCommitActionListener();

	}
	
	@Override
    public void commit(){

		TraceVisibility visible = (TraceVisibility)_desiredCombobox.getSelectedItem();
		_frequencyLineCfg.setVisible(visible);		
		// Runs after setVisible, so switching to SHOW can relocate a line that was out of view,
		// while a HIDE choice leaves the frequency untouched.
		ensureLineFrequencyIsInView(_frequencyLineCfg, _decimatorModel);
		_decimatorModel.fireTraceChanged();
	}
	
	/**
	 * If a shown line's frequency is out of view for current span/cf, move it into view. 
	 */
	 public static void ensureLineFrequencyIsInView(FrequencyLineCfg frequencyLineCfg, DecimatorModel decimatorModel)
	 {
		 // Hidden lines are never moved.
		 if (frequencyLineCfg.getVisible()==TraceVisibility.SHOW)
		 {

			double hz = frequencyLineCfg.getFrequency().getValueHz();
			
			Frequency cfDesired = (Frequency)decimatorModel.getDesiredSettings().getSetting(SettingKey.CENTER_FREQUENCY);
			Span spanDesired = (Span)decimatorModel.getDesiredSettings().getSetting(SettingKey.SPAN);
			// The view is taken from desired settings, so it follows the requested center
			// frequency and span. Example: a 100 MHz center frequency and a 20 MHz span give a
			// window of 90 to 110 MHz.
			double lowerFreqLimitHz = cfDesired.getValueHz() - (0.5*spanDesired.getValueHz());
			double upperFreqLimitHz = cfDesired.getValueHz() + (0.5*spanDesired.getValueHz());
		
			// Both edges count as in view; only a frequency strictly outside the window is moved.
			if ((hz < lowerFreqLimitHz) || (hz > upperFreqLimitHz))
			{
				//Out of view.  Move the line to the default percentage of span from the left edge
				Frequency newReqLineFreq = new Frequency(lowerFreqLimitHz + (frequencyLineCfg.getDefaultPctOfSpan() * spanDesired.getValueHz()), FrequencyUnit.HZ);
				// The new frequency is stored in the center frequency's unit, so with a center
				// frequency in MHz the line becomes 100 MHz, whatever unit it had before.
				frequencyLineCfg.setFrequency(new Frequency(newReqLineFreq.getValue(cfDesired.getFrequencyUnit()), cfDesired.getFrequencyUnit()));
			}
		 }
	 }

}
