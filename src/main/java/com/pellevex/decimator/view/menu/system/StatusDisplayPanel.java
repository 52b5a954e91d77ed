/*
 * Shows the decimator's status as an HTML table read from the actual settings. Each init queues a
 * status transaction at critical priority and a settings call with an empty list. It then redraws
 * the label from whatever status the actual settings hold at that moment. updateControls can be
 * called again to redraw, OK only hides the edit layer, and commit does nothing.
 */
package com.pellevex.decimator.view.menu.system;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.transaction.Priority;
import com.pellevex.decimator.controller.transaction.StatusTransaction;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.DecimatorStatus;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;

public class StatusDisplayPanel extends DisplayPanel 
{
	private static final long serialVersionUID = 3014115939784017151L;

	private JLabel _statusLabel = new JLabel();
	private DecimatorModel _decimatorModel = null;
	
	public StatusDisplayPanel (String titleText,
							   LayeredGridPanel layeredGridPanel,
							   Decimator decimator, 
							   DecimatorModel decimatorModel,
			  			   	   Settings actualSettings, 
			  			   	   Settings desiredSettings,
			  			   	   SessionId sessionId)
	{
		super (titleText, layeredGridPanel, decimator, actualSettings, desiredSettings, sessionId);
		_decimatorModel = decimatorModel;	// the model needs to be set before init is called.

		GridBagConstraints gbc = new GridBagConstraints();

		// Because the label is not opaque, no background is painted and the panel behind shows
		// through.
		_statusLabel.setOpaque (false);
		_statusLabel.setBackground (new Color (0,0,0,0));

		gbc.insets = new Insets (5, 5, 5, 5);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.gridheight = 2;
		_centerPanel.add (_statusLabel, gbc);

		_okButton.addActionListener (new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				_layeredGridPanel.hideEditLayer();
			}
		});
	}
	
	public void init()
	{
		StatusTransaction statusTransaction = new StatusTransaction (_decimator, _sessionId, Priority.CRITICAL_RESETS_RECOVERS);
		// init does not wait for this transaction, so updateControls below reads whatever status
		// the actual settings hold when it runs.
		_decimator.addTransaction (statusTransaction);
		
		// Pass an empty setting list along with the desired settings.
		ArrayList droSettingList = new ArrayList<> ();
		Settings desiredSettings = _decimatorModel.getDesiredSettings();
		_decimator.setSettings (droSettingList,	desiredSettings, _sessionId);
		
		updateControls();
	}
	
	public void commit()
	{
	}
	
	public void updateControls()
	{
		// Unlike the edit panels, this reads the actual settings rather than the desired ones.
		DecimatorStatus status = (DecimatorStatus) _actualSettings.getSetting(SettingKey.STATUS);
		_statusLabel.setText(status.toHtmlTable());
	}
}
