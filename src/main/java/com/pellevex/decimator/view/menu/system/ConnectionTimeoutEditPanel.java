/*
 * Edits the connection timeout in whole seconds. The constructor adds a "seconds" unit label
 * beside each value row. The OK handler rounds the entered number, raises it to at least 1, stores
 * it in the desired settings, hides the edit layer and rebuilds the measure menu. init fills both
 * the actual and desired fields from the desired settings.
 */
package com.pellevex.decimator.view.menu.system;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.EditPanel;
import com.pellevex.decimator.view.menu.measure.MeasureMenuListBuilder;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class ConnectionTimeoutEditPanel extends EditPanel
{	
	private static final long serialVersionUID = -7220784135825453878L;

	public ConnectionTimeoutEditPanel (String titleText,
									   final DecimatorPanel decimatorPanel, 
									   final LayeredGridPanel layeredGridPanel, 
			  			   			   final Decimator decimator, 
			  			   			   final DecimatorModel decimatorModel,
			  			   			   Settings actualSettings, 
			  			   			   Settings desiredSettings,
			  			   			   final SessionId sessionId)
	{
		super (titleText, layeredGridPanel, decimator, actualSettings, desiredSettings, sessionId);

		GridBagConstraints gbc = new GridBagConstraints();

		String secondsString = "seconds";
		JLabel actualSecondsLabel = new JLabel (secondsString);
		actualSecondsLabel.setOpaque (true);
		// An alpha of 0 makes the opaque label's background fully transparent, so the panel behind
		// it shows through.
		actualSecondsLabel.setBackground (new Color (0,0,0,0));
		// Column 2 places the unit to the right of the value. Row 1 is the actual-value row, and
		// the second label goes on row 2.
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		_centerPanel.add (actualSecondsLabel, gbc);	

		JLabel desiredSecondsLabel = new JLabel (secondsString);
		desiredSecondsLabel.setOpaque (true);
		desiredSecondsLabel.setBackground (new Color (0,0,0,0));
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		_centerPanel.add (desiredSecondsLabel, gbc);	
		
		_okButton.addActionListener (new ActionListener() {

			@Override
			public void actionPerformed (ActionEvent e)
			{
				// When this is null, nothing is stored and the edit layer stays open.
				Double doubleValue = _desiredValue.getDouble();
				Integer intValue;

				if (doubleValue != null)
				{
					// Math.round rounds half up: 2.5 becomes 3, 0.4 becomes 0 and -3.7 becomes -4.
					// The check below then lifts 0 and -4 to 1, so the stored timeout is at least
					// one second.
					intValue = (int) Math.round(doubleValue);
					if (intValue < 1)
					{
						intValue = 1;
					}

					ConnectionTimeout connectionTimeout = new ConnectionTimeout (intValue);
					_desiredSettings.setSetting(connectionTimeout, true);
					_layeredGridPanel.hideEditLayer();

					// The user has clicked on the ok button, so restart the menu.

					MeasureMenuListBuilder.restart (decimatorPanel, decimator, decimatorModel, _desiredSettings, sessionId);
				}
			}
		});
	}

	public void init()
	{
		// Both the actual and desired rows are filled from the desired settings.
		ConnectionTimeout connectionTimeout = (ConnectionTimeout) _desiredSettings.getSetting(SettingKey.CONNECTION_TIMEOUT);
		_desiredValue.setText (String.valueOf (connectionTimeout.getValue()));
		_actualValue.setText  (String.valueOf (connectionTimeout.getValue()));
	}
}
