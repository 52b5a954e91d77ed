/*
 * Read-only panel showing the settings captured in one overview state slot as an HTML table, or a
 * placeholder when the slot is empty. init re-reads the slot each time, so the owner calls it
 * before showing the panel; OK only hides the edit layer.
 */
package com.pellevex.decimator.view.menu.overview;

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

public class OverviewSettingsDisplayPanel extends DisplayPanel
{
	private static final long serialVersionUID = 5171426295235260466L;

	private JLabel _settingsLabel = new JLabel();
	private DecimatorModel _decimatorModel;
	private int _stateIndex;

	public OverviewSettingsDisplayPanel(String name, LayeredGridPanel layeredGridPanel, Decimator decimator, DecimatorModel decimatorModel, Settings desiredSettings, Settings actualSettings, SessionId sessionId, int index)
	{
		super(name, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);

		_decimatorModel = decimatorModel;
		_stateIndex = index;

		GridBagConstraints gbc = new GridBagConstraints();
		
		// Settings label
		_settingsLabel.setOpaque(false);
		// Fully transparent background with opaque off, so the center panel shows through behind
		// the table text.
		_settingsLabel.setBackground(new Color(0, 0, 0, 0));
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridx = 0;
		// Placed at row 1, spanning three columns and two rows of the center panel's grid.
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.gridheight = 2;
		_centerPanel.add(_settingsLabel, gbc);

		// OK
		_okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Nothing to apply; OK just closes the view.
				_layeredGridPanel.hideEditLayer();
			}
		});
	}

	@Override
	public void init()
	{
		Settings settings = _decimatorModel.getOverviewStateModel().getSettings(_stateIndex);
		
		if (settings == null)
			_settingsLabel.setText("No state captured.");
		else
			_settingsLabel.setText(settings.toHtmlTable());
	}

	/**
	 * Display-only, so committing changes nothing.
	 */
	public void commit()
	{
	}
}
