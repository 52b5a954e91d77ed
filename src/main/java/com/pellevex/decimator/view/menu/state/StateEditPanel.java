/*
 * Combo-box editor that runs one-shot actions on one numbered state slot. The constructor builds a
 * view panel and a rename panel, both bound to the same slot index and menu button. Each commit
 * runs the chosen action against the state model, the controller or the edit layer. It then resets
 * the choice to DO_NOTHING and updates the passed-in button directly after clears, captures and
 * renames.
 */
package com.pellevex.decimator.view.menu.state;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.state.State;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class StateEditPanel extends ComboBoxEditPanel
{
	private static final long serialVersionUID = -3258904322412668777L;
	private int _stateIndex = 0;
	
	private DecimatorModel _decimatorModel;
	private DesiredMenuItemButton _desiredMenuItemButton;
	private DecimatorPanel _decimatorPanel;
	private SettingsDisplayPanel _settingsDisplayPanel;
	private StateNameEditPanel _stateNameEditPanel;

	public StateEditPanel( String key, Decimator decimator, DecimatorModel decimatorModel,
		Settings actualSettings, Settings desiredSettings, SessionId sessionId,
		int stateIndex, DesiredMenuItemButton desiredMenuItemButton,
		DecimatorPanel decimatorPanel, LayeredGridPanel layeredGridPanel )
	{
		super( key, decimator, actualSettings, desiredSettings, sessionId );
		
		_settingsDisplayPanel = new SettingsDisplayPanel( key, layeredGridPanel, decimator,
			decimatorModel, actualSettings, desiredSettings, sessionId, stateIndex );
		
		_stateNameEditPanel = new StateNameEditPanel( key + " - Name", decimator, decimatorModel,
			actualSettings, desiredSettings, sessionId, stateIndex,
			desiredMenuItemButton, layeredGridPanel );
		
		_stateIndex = stateIndex;
		_decimatorModel = decimatorModel;
		_desiredMenuItemButton = desiredMenuItemButton;
		_decimatorPanel = decimatorPanel;
		
		// DO_NOTHING is the resting choice that init and commit both select.
		_desiredCombobox.addItem( State.DO_NOTHING );
		_desiredCombobox.addItem( State.CLEAR );
		_desiredCombobox.addItem( State.CAPTURE );
		_desiredCombobox.addItem( State.RECALL );
		_desiredCombobox.addItem( State.VIEW );
		_desiredCombobox.addItem( State.NAME );
	}

	@Override
	public void init()
	{
		// The selection is reset while the commit listener is detached, so this programmatic
		// change is not handled as a user's action.
		removeCommitActionListener();
		
		_desiredCombobox.setSelectedItem( State.DO_NOTHING );
		
		addCommitActionListener();
	}

	@Override
	public void commit()
	{
		State state = (State) _desiredCombobox.getSelectedItem();
		
		switch( state )
		{
		case CLEAR:
		{
			// Empties the slot, then clears the button's icon, tooltip and name text to match.
			_decimatorModel.getStateModel().clear( _stateIndex );
			_desiredMenuItemButton.setIcon( null );
			_desiredMenuItemButton.setToolTipText( null );
			_desiredMenuItemButton.setDesiredValueText( "" );
		}
			break;
		case CAPTURE:
		{
			// Saves a new Settings built from the desired ones, with only the RBW replaced. The
			// button then gets the gear icon and a tooltip of the saved table, the same look
			// StateMenuReloader gives a captured slot.
			Settings settings = new Settings( _desiredSettings );
			
			// Store the actual RBW rather than the desired one.
			settings.setSetting( (Rbw) _decimatorModel.getActualSettings().getSetting( SettingKey.RBW ), false );
			
			_decimatorModel.getStateModel().save( _stateIndex, settings );
			_desiredMenuItemButton.setIcon( new ImageIcon( getClass().getClassLoader().getResource( "com/pellevex/decimator/view/document_gear.png" ) ) );
			_desiredMenuItemButton.setToolTipText( settings.toHtmlTable() );
		}
			break;
		case RECALL:
		{
			// A null result leaves everything unchanged. Otherwise the stored settings go first to
			// the controller for this session, and only then into the local desired settings.
			Settings settings = _decimatorModel.getStateModel().apply( _stateIndex );
			if( settings != null )
			{
				List settingsList = settings.getSettings();
				_decimator.setSettings( settingsList, _desiredSettings, _sessionId );
				_desiredSettings.setSettings( settingsList, true );
				
				// Force a refresh of the overview screen if necessary.
				Thread refreshThread = new Thread()
				{
					@Override
					public void run()
					{
						// The refresh is posted back to the Swing event thread, because Swing
						// components should only be touched there.
						SwingUtilities.invokeLater( new Runnable()
						{
							public void run()
							{
								_decimatorPanel.getScreenPanel().refreshOverviewIfNeeded();
							}
						} );
					}
				};
				refreshThread.start();
			}
		}
			break;
		case VIEW:
		{
			// Leaves edit mode, fills the read-only view and then places it on the edit layer.
			_decimatorPanel.stopEditMode();
			_settingsDisplayPanel.initializeColor();
			_settingsDisplayPanel.init();
			_decimatorPanel.getScreenPanel().getLayeredGridPanel().showEditLayer( _settingsDisplayPanel );
		}
			break;
		case NAME:
		{
			// Follows the same order as VIEW, but also marks the screen as having an open editor
			// dialog. Focus is set only after the name panel is on the edit layer.
			_decimatorPanel.stopEditMode();
			_stateNameEditPanel.initializeColor();
			_stateNameEditPanel.init();
			_decimatorPanel.getScreenPanel().setOpenedEditorDialog( true );
			_decimatorPanel.getScreenPanel().getLayeredGridPanel().showEditLayer( _stateNameEditPanel );
			_stateNameEditPanel.initializeFocus();
		}
			break;
		default:
			break;
		}
		
		// Every action is one-shot: the choice returns to DO_NOTHING after it runs.
		_desiredCombobox.setSelectedItem( State.DO_NOTHING );
	}
}
