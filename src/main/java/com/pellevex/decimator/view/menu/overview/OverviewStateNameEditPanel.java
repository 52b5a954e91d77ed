/*
 * Text editor for one saved state's name. init loads the stored name, or empty text if there is
 * none. OK saves the typed text in the overview state model, shows it on the state's menu button,
 * writes the current overview mode back into the desired settings and closes the edit layer.
 */
package com.pellevex.decimator.view.menu.overview;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.EditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OverviewStateNameEditPanel extends EditPanel
{
	private static final long serialVersionUID = -3258904322412668777L;

	private int _stateIndex = 0;
	private DecimatorModel _decimatorModel;
	private DesiredMenuItemButton _desiredMenuItemButton;
	
	public OverviewStateNameEditPanel(String storageKey, Decimator decimator, DecimatorModel decimatorModel, Settings desiredSettings, Settings actualSettings, SessionId sessionId, int index, DesiredMenuItemButton desiredMenuItemButton, LayeredGridPanel layeredGridPanel)
	{
		super(storageKey, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);
		
		_stateIndex = index;
		_decimatorModel = decimatorModel;
		_desiredMenuItemButton = desiredMenuItemButton;

		this.removeActuals();

		_okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// The text is saved as typed, with no trimming or empty check, so clearing the
				// field stores an empty name.
				String name = _desiredValue.getText();
				_decimatorModel.getOverviewStateModel().saveName(_stateIndex, name);
				_desiredMenuItemButton.setDesiredValueText(name);
				// The overview mode is set again to its current value, with the same true flag the
				// mode panel passes on commit.
				OverviewMode overviewMode = (OverviewMode)_desiredSettings.getSetting(SettingKey.OVERVIEW_MODE);
				_desiredSettings.setSetting(overviewMode, true);
				_layeredGridPanel.hideEditLayer();
			}
		});
	}

	@Override
	public void init()
	{
		String name = _decimatorModel.getOverviewStateModel().getStateName(_stateIndex);
		
		// A slot with no name opens with an empty field, matching the empty text the reloader
		// shows.
		if (name != null)
			_desiredValue.setText(name);
		else
			_desiredValue.setText("");
	}
}
