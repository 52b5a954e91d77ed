/*
 * Drives one saved overview state slot through a combo used as an action menu: choosing Clear,
 * Capture, View or Name runs that action in commit, after which the combo snaps back to Do
 * Nothing. Capture builds a Settings from the desired settings, takes RBW from the actual settings
 * and a new SpectralInversion, saves the result in the slot and updates the menu button. View and
 * Name leave edit mode and show one of two child panels on the grid's edit layer. Both child
 * panels are built once here for the same slot.
 */
package com.pellevex.decimator.view.menu.overview;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.state.State;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import javax.swing.ImageIcon;

public class OverviewStateEditPanel extends ComboBoxEditPanel
{
	private static final long serialVersionUID = -3258904322412668777L;

	private int _stateIndex = 0;
	private DecimatorModel _decimatorModel;
	private DesiredMenuItemButton _desiredMenuItemButton;
	private DecimatorPanel _decimatorPanel;
	private OverviewSettingsDisplayPanel _overviewSettingsDisplayPanel;
	private OverviewStateNameEditPanel _stateNameEditPanel;

	public OverviewStateEditPanel(
			String name,
			Decimator decimator,
			DecimatorModel decimatorModel,
			Settings desiredSettings,
			Settings actualSettings,
			SessionId sessionId,
			int index,
			DesiredMenuItemButton desiredMenuItemButton,
			DecimatorPanel decimatorPanel,
			LayeredGridPanel layeredGridPanel)
	{
		super(name, decimator, desiredSettings, actualSettings, sessionId);

		// Both child panels are created up front and reused on every View or Name; each is
		// re-initialized before it is shown.
		_overviewSettingsDisplayPanel = new OverviewSettingsDisplayPanel(
				name,
				layeredGridPanel,
				decimator,
				decimatorModel,
				desiredSettings,
				actualSettings,
				sessionId,
				index);

		_stateNameEditPanel = new OverviewStateNameEditPanel(
				name + " - Name",
				decimator,
				decimatorModel,
				desiredSettings,
				actualSettings,
				sessionId,
				index,
				desiredMenuItemButton,
				layeredGridPanel);

		_stateIndex = index;
		_decimatorModel = decimatorModel;
		_desiredMenuItemButton = desiredMenuItemButton;
		_decimatorPanel = decimatorPanel;

		// Do Nothing is the resting selection that init and commit both return to.
		_desiredCombobox.addItem(State.DO_NOTHING);
		_desiredCombobox.addItem(State.CLEAR);
		_desiredCombobox.addItem(State.CAPTURE);
		_desiredCombobox.addItem(State.VIEW);
		_desiredCombobox.addItem(State.NAME);
	}

	@Override
	public void init()
	{
		this.removeCommitActionListener();
		{
			_desiredCombobox.setSelectedItem(State.DO_NOTHING);
		}
		this.addCommitActionListener();
	}

	@Override
	public void commit()
	{
		State state = (State)_desiredCombobox.getSelectedItem();
		
		switch (state)
		{
		case DO_NOTHING:
			break;
		case CLEAR:
			// Clears the slot and resets the button the same way the reloader does for a slot with
			// no name and no settings.
			_decimatorModel.getOverviewStateModel().clear(_stateIndex);
			_desiredMenuItemButton.setIcon(null);
			_desiredMenuItemButton.setToolTipText(null);
			_desiredMenuItemButton.setDesiredValueText("");
			break;
		case CAPTURE:
			Settings settings = new Settings(_desiredSettings);
			// RBW is taken from the actual settings, not the desired ones, so the snapshot records
			// the RBW in effect.
			settings.setSetting((Rbw)_decimatorModel.getActualSettings().getSetting(SettingKey.RBW), false);
			// The desired inversion setting is replaced in the saved state by a
			// default-constructed SpectralInversion.
			settings.setSetting(new SpectralInversion(), false);
			_decimatorModel.getOverviewStateModel().save(_stateIndex, settings);
			_desiredMenuItemButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/document_gear.png")));
			_desiredMenuItemButton.setToolTipText(settings.toHtmlTable());
			break;
		case VIEW:
			// Edit mode is stopped before the display panel goes on the edit layer; init refreshes
			// its text from the slot.
			_decimatorPanel.stopEditMode();
			_overviewSettingsDisplayPanel.initializeColor();
			_overviewSettingsDisplayPanel.init();
			_decimatorPanel.getScreenPanel().getLayeredGridPanel().showEditLayer(_overviewSettingsDisplayPanel);
			break;
		case NAME:
			_decimatorPanel.stopEditMode();
			_stateNameEditPanel.initializeColor();
			_stateNameEditPanel.init();
			// Flags an open editor dialog; focus is set only after the panel is on the edit layer.
			_decimatorPanel.getScreenPanel().setOpenedEditorDialog(true);
			_decimatorPanel.getScreenPanel().getLayeredGridPanel().showEditLayer(_stateNameEditPanel);
			_stateNameEditPanel.initializeFocus();
			break;
		default:
			break;
		}
		// Returns the combo to Do Nothing so it shows no pending action; a commit fired by this
		// change does nothing.
		_desiredCombobox.setSelectedItem(State.DO_NOTHING);
	}
}
