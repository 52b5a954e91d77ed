/*
 * Shows the model's error log as HTML in a scrollable, red-tinted label. The buttons are OK, which
 * hides the edit layer; one that starts the support-request flow; and Clear, which empties the log
 * and redraws it. init reads the log each time it runs, so it needs _decimatorModel, which the
 * constructor assigns right after super.
 */
package com.pellevex.decimator.view.menu.system;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ErrorLogDisplayPanel extends DisplayPanel
{
	private static final long serialVersionUID = 3014115939784017151L;

	private JLabel _errorLogLabel = new JLabel();
	private JScrollPane _scrollPane = new JScrollPane(_errorLogLabel);
	/**
	 * Read by init and by the Clear handler; it stays null until the constructor assigns it.
	 */
	private DecimatorModel _decimatorModel = null;

	public ErrorLogDisplayPanel (String titleText,
						   LayeredGridPanel layeredGridPanel,
						   Decimator decimator, 
			  			   Settings actualSettings, 
			  			   Settings desiredSettings,
			  			   DecimatorModel decimatorModel,
			  			   SessionId sessionId)
	{
		super (titleText, layeredGridPanel, decimator, actualSettings, desiredSettings, sessionId);
		_decimatorModel = decimatorModel;	// the model needs to be set before init is called.

		GridBagConstraints gbc = new GridBagConstraints();

		_errorLogLabel.setOpaque(true);
		// Alpha 50 out of 255 gives a faint red wash. The center panel uses 100 and the title and
		// close labels use 200, so the tint deepens toward the header.
		_errorLogLabel.setBackground(new Color (255, 0, 0, 50));
		_errorLogLabel.setForeground(Color.WHITE);

		gbc.insets = new Insets (5, 5, 5, 5);
		gbc.gridx = 0;
		gbc.gridy = 1;
		// The scroll pane spans columns 0 to 2 and rows 1 and 2. The button panel sits below it in
		// row 3.
		gbc.gridwidth = 3;
		gbc.gridheight = 2;
		_centerPanel.add (_scrollPane, gbc);

		_centerPanel.setOpaque(true);
		_centerPanel.setBackground(new Color (255, 0, 0, 100));
		_scrollPane.setOpaque(true);
		_scrollPane.setBackground(new Color (255, 0, 0, 50));
		_titleLabel.setBackground(new Color (255, 0, 0, 200));
		_xLabel.setBackground(new Color (255, 0, 0, 200));

		_okButton.addActionListener (new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				_layeredGridPanel.hideEditLayer();
			}
		});
		
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque (false);
		final JButton fileASupportRequestButton = new JButton ("File a Support Request");
		fileASupportRequestButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				// The button is passed so the dialog is placed over it and the button can show
				// progress while the logs are zipped.
				FileSupportRequest.create(fileASupportRequestButton);
			}
		});
		buttonPanel.add (fileASupportRequestButton);

		JButton clearButton = new JButton ("Clear");
		clearButton.addActionListener (new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				// Clearing the log does not change the label by itself; init re-reads the
				// now-empty log and resets the text.
				_decimatorModel.getErrorLog().clear();
				init();
			}
		});
		buttonPanel.add (clearButton);

		GridBagConstraints gbcButtons = new GridBagConstraints();
		gbcButtons.gridx = 1;
		gbcButtons.gridy = 3;
		gbcButtons.gridwidth = 1;
		gbcButtons.gridheight = 1;
		gbcButtons.insets = new Insets (0,5,5,5);
		gbcButtons.anchor = GridBagConstraints.EAST;
		_centerPanel.add (buttonPanel, gbcButtons);
	}

	@Override
	public void initializeColor()
	{
	}

	public void init()
	{
		String errorLogString = _decimatorModel.getErrorLog().toHtmlString();
		// A fixed 400 by 400 pixel viewport makes a long log scroll instead of stretching the
		// panel.
		_scrollPane.setPreferredSize (new Dimension (400, 400));
		_errorLogLabel.setText(errorLogString);
	}

	public void commit()
	{
	}
}
