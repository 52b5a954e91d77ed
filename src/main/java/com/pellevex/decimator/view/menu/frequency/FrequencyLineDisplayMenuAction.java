/*
 * Menu action for a frequency line's display entry. When the line is hidden, it makes the line
 * visible, moves it into the current view if needed and fires a trace change. The base
 * DisplayMenuAction handling then runs.
 */
package com.pellevex.decimator.view.menu.frequency;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.frequencyline.FrequencyLineCfg;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.view.menu.DisplayMenuAction;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;

public class FrequencyLineDisplayMenuAction extends DisplayMenuAction {
	
	private static final long serialVersionUID = 4922223676433438190L;
	
	private DecimatorModel _decimatorModel = null;
	private FrequencyLineCfg _frequencyLineCfg;
	
	public FrequencyLineDisplayMenuAction(DecimatorPanel decimatorPanel, 
	                                      MenuKey menuKey, 
	                                      DecimatorModel decimatorModel, 
	                                      FrequencyLineCfg frequencyLineCfg) 
	{
		super(decimatorPanel, menuKey);
		this._decimatorModel = decimatorModel;
		this._frequencyLineCfg = frequencyLineCfg;
	}
	
	/**
	 * If hidden, set to visible
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		if (_frequencyLineCfg.getVisible()==TraceVisibility.HIDE){
			// Visibility must be SHOW before the next call, because ensureLineFrequencyIsInView
			// acts only on shown lines.
			_frequencyLineCfg.setVisible(TraceVisibility.SHOW);
			
			//Ensure the trace is plotting in current view
			FrequencyLineVisibilityEditPanel.ensureLineFrequencyIsInView(_frequencyLineCfg, _decimatorModel);
			_decimatorModel.fireTraceChanged();
		}
		// Runs whether or not the line was hidden; a line that is already shown is left as it is.
		super.actionPerformed(actionEvent);				
	}

}
