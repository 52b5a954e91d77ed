/*
 * Combo box panel for choosing the cross pol peak marker mode, PEAK_LOCK or DRAGGABLE. init shows
 * the desired setting, and commit writes the chosen mode back into the desired settings.
 */
package com.pellevex.decimator.view.menu.crosspol;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.CrossPolPeakMarkerMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class CrossPolPeakMarkerModeEditPanel extends ComboBoxEditPanel {
	private static final long serialVersionUID = 1L;
	
	public CrossPolPeakMarkerModeEditPanel(String displayName, 
						        		  Decimator decimator, 
								          Settings desiredSettings, 
								          Settings actualSettings,
								          SessionId sessionId)
	{
		super(displayName, 
			  decimator, 
			  desiredSettings, 
			  actualSettings,
			  sessionId);
		
		_desiredCombobox.addItem(CrossPolPeakMarkerMode.PEAK_LOCK);
		_desiredCombobox.addItem(CrossPolPeakMarkerMode.DRAGGABLE);
	}

	@Override
	public void init() 
	{
		//Desired peak marker mode
		CrossPolPeakMarkerMode desiredPeakMarkerMode = (CrossPolPeakMarkerMode)_desiredSettings.getSetting(SettingKey.CROSS_POL_PEAK_MARKER_MODE);
		// The listener is detached while the stored mode is selected, so opening the panel does
		// not itself commit.
		removeCommitActionListener();
		_desiredCombobox.setSelectedItem(desiredPeakMarkerMode);
		addCommitActionListener();
	}

	@Override
	public void commit() 
	{
		CrossPolPeakMarkerMode peakMarkerMode = (CrossPolPeakMarkerMode)_desiredCombobox.getSelectedItem();
		// Only the desired settings change here; unlike CrossPolModeEditPanel, nothing is sent
		// through the Decimator.
		_desiredSettings.setSetting(peakMarkerMode, true);
	}
}
