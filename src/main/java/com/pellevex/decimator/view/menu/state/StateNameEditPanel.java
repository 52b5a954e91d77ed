/*
 * Text editor for a state slot's name, shown on the edit layer by the NAME action of
 * StateEditPanel. init loads the stored name into the field. The OK button writes the field back
 * to the state model and to the slot's menu button, then hides the layer.
 */
package com.pellevex.decimator.view.menu.state;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.EditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StateNameEditPanel extends EditPanel
{
	private static final long serialVersionUID = -3258904322412668777L;
	private int _stateIndex = 0;
	
	private DecimatorModel _decimatorModel;
	private DesiredMenuItemButton _desiredMenuItemButton;

	public StateNameEditPanel( String key, Decimator decimator, DecimatorModel decimatorModel,
		Settings actualSettings, Settings desiredSettings, SessionId sessionId,
		int stateIndex, DesiredMenuItemButton desiredMenuItemButton,
		LayeredGridPanel layeredGridPanel)
	{
		super( key, layeredGridPanel, decimator, actualSettings, desiredSettings, sessionId );

		_stateIndex = stateIndex;
		_decimatorModel = decimatorModel;
		_desiredMenuItemButton = desiredMenuItemButton;
		
		removeActuals();
		
		_okButton.addActionListener( new ActionListener()
		{

			public void actionPerformed( ActionEvent e )
			{
				// The text is saved exactly as typed, an empty string included, and the button
				// label changes at once without waiting for a reload.
				String stateName = _desiredValue.getText();
				_decimatorModel.getStateModel().saveName( _stateIndex, stateName );
				_desiredMenuItemButton.setDesiredValueText( stateName );
				
				_layeredGridPanel.hideEditLayer();
			}
		} );

	}
	
	public void init()
	{
		String stateName = _decimatorModel.getStateModel().getStateName( _stateIndex );
		// A slot with no stored name starts with an empty field.
		if( stateName != null )
		{
			_desiredValue.setText( stateName );
		}
		else
		{
			_desiredValue.setText( "" );
		}
	}
	
}
