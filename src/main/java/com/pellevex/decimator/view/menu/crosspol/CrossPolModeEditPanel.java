/*
 * Lets the user turn cross pol mode on or off from a two-entry combo box. init copies the desired
 * setting into the box while the commit listener is detached. commit reads the selection and, when
 * the mode is off, resets marker traces in the shared DecimatorModel. It then stores the mode in
 * the desired settings and sends it to the Decimator for the session.
 */
package com.pellevex.decimator.view.menu.crosspol;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.marker.MarkerTrace;
import com.pellevex.decimator.model.settings.CrossPolMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class CrossPolModeEditPanel extends ComboBoxEditPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Held only so that commit can reach the MarkerModel.
	 */
	private DecimatorModel _decimatorModel;
	
	public CrossPolModeEditPanel(String displayName, 
								Decimator decimator, 
								Settings desiredSettings, 
								Settings actualSettings,
								DecimatorModel decimatorModel,
								SessionId sessionId)
	{
		super(displayName, 
			  decimator, 
			  desiredSettings, 
			  actualSettings,
			  sessionId);
		
		this._decimatorModel = decimatorModel;
		
		// The entries are new CrossPolMode instances, so init's setSelectedItem finds the matching
		// entry through CrossPolMode equality rather than identity.
		_desiredCombobox.addItem(new CrossPolMode(true));
		_desiredCombobox.addItem(new CrossPolMode(false));
	}

	@Override
	public void init() 
	{
		//Desired cross-pol
		CrossPolMode desiredCrossPolMode = (CrossPolMode)_desiredSettings.getSetting(SettingKey.CROSS_POL_MODE);
		// Detaching the listener keeps this programmatic selection from firing commit and
		// resending the current value.
		removeCommitActionListener();
		_desiredCombobox.setSelectedItem(desiredCrossPolMode);
		addCommitActionListener();
	}

	@Override
	public void commit() 
	{
		CrossPolMode crossPolMode = (CrossPolMode)_desiredCombobox.getSelectedItem();
        // Markers are reset before the new mode is stored and sent, so the marker model already
        // holds CURRENT traces when the change goes out.
        resetMarkerTraceToCurrent(crossPolMode);
        _desiredSettings.setSetting(crossPolMode, true);
		_decimator.setSetting(crossPolMode, _desiredSettings, _sessionId);
	}
	
	//________________________[private methods]________________________________
	
	/**
	 * When cross pol mode is off, marker traces of 
	 * marker style COPOL_CROSSPOL are reset to CURRENT
	 */
	private void resetMarkerTraceToCurrent(CrossPolMode crossPolMode)
	{
		if (!crossPolMode.getValue())
		{
			//Reset marker traces from crosspol to current
			MarkerModel markerModel = _decimatorModel.getMarkerModel();
			// Walks marker memories 0 to 4. For example, with the mode off, a memory in
			// COPOL_CROSSPOL style gets its trace set to CURRENT, while memories in any other
			// style keep their trace.
			for (int m=0;m<5;m++)
			{
				MarkerMemoryModel markerMemoryModel = markerModel.getMarkerMemoryModel(m);
				if (markerMemoryModel.getMarkerStyle() == MarkerStyle.COPOL_CROSSPOL)
				{
					markerMemoryModel.setMarkerTrace(MarkerTrace.CURRENT);
				}
			}
		}
	}
	
}
