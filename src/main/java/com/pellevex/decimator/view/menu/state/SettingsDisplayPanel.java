/*
 * Read-only panel on the edit layer that shows the settings stored in one state slot. The owner
 * must call init before showing it, because only init fills the label from the state model. The OK
 * button only hides the edit layer and commit is empty, so nothing is written back.
 */
package com.pellevex.decimator.view.menu.state;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class SettingsDisplayPanel extends DisplayPanel
{
	private static final long serialVersionUID = 5171426295235260466L;

	private JLabel _settingsLabel = new JLabel();

	private DecimatorModel _decimatorModel;
	/**
	 * Slot in the state model whose settings are shown; it is fixed for the panel's lifetime.
	 */
	private int _stateIndex;



	public SettingsDisplayPanel( String key, LayeredGridPanel layeredGridPanel, Decimator decimator,
		DecimatorModel decimatorModel, Settings actualSettings, Settings desiredSettings,
		SessionId sessionId, int stateIndex )
	{
		super( key, layeredGridPanel, decimator, actualSettings, desiredSettings, sessionId );
		
		_decimatorModel = decimatorModel;
		_stateIndex = stateIndex;
		
		GridBagConstraints c = new GridBagConstraints();

		// The label is transparent so the panel background shows behind the settings text.
		_settingsLabel.setOpaque( false );
		_settingsLabel.setBackground(new Color(0, 0, 0, 0));
		c.insets = new Insets( 5, 5, 5, 5 );
		c.gridx = 0;
		c.gridy = 1;
		// The label starts in row 1 and spans three columns and two rows of the centre grid.
		c.gridwidth = 3;
		c.gridheight = 2;
		_centerPanel.add( _settingsLabel, c );
		
		_okButton.addActionListener( new ActionListener()
		{

			public void actionPerformed( ActionEvent e )
			{
				_layeredGridPanel.hideEditLayer();
			}
		} );

	}
	
	public void init()
	{
		Settings settings = _decimatorModel.getStateModel().getSettings( _stateIndex );
		
		// An empty slot shows a placeholder instead of a settings table.
		if( settings == null )
		{
			_settingsLabel.setText( "No state captured." );
		}
		else
		{
			_settingsLabel.setText( settings.toHtmlTable() );
		}
	}
	
	public void commit()
	{

	}

}
