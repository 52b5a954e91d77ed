/*
 * Combo box panel for a frequency line's thickness, offering ONE to FIVE. init selects the line's
 * current thickness with the commit listener detached. commit writes the chosen thickness into the
 * FrequencyLineCfg and fires a trace change on the DecimatorModel.
 */
package com.pellevex.decimator.view.menu.frequency;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.frequencyline.FrequencyLineCfg;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class FrequencyLineThicknessEditPanel extends ComboBoxEditPanel {

	private static final long serialVersionUID = -3676939494833359067L;
	
	/**
	 * Used only to fire the trace change after a commit.
	 */
	private DecimatorModel _decimatorModel;
	private FrequencyLineCfg _frequencyLineCfg;

	public FrequencyLineThicknessEditPanel(String displayName, 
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
					
		// The entries are the TraceThickness constants themselves, so init can select the line's
		// thickness when it holds one of these five.
		_desiredCombobox.addItem(TraceThickness.ONE);
		_desiredCombobox.addItem(TraceThickness.TWO);
		_desiredCombobox.addItem(TraceThickness.THREE);
		_desiredCombobox.addItem(TraceThickness.FOUR);
		_desiredCombobox.addItem(TraceThickness.FIVE);

	}
	
	@Override
	public void init()
	{
		TraceThickness defaultThickness = _frequencyLineCfg.getThickness();

		//Suspend the commit listener while the selection is set so that
		//initialising the panel does not trigger a commit
		removeCommitActionListener();
		_desiredCombobox.setSelectedItem(defaultThickness);
		addCommitActionListener();

	}
	
	@Override
    public void commit(){

		TraceThickness thickness = (TraceThickness)_desiredCombobox.getSelectedItem();
		_frequencyLineCfg.setThickness(thickness);		
		// The thickness lives only in the line configuration, so this event is the only notice of
		// the change; no Decimator call or settings write is made.
		_decimatorModel.fireTraceChanged();
	}

}
