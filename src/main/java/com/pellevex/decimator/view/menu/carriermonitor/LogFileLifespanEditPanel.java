package com.pellevex.decimator.view.menu.carriermonitor;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.EditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * Edits the carrier monitor log file lifespan in days. A value of 0 means off.
 */
public class LogFileLifespanEditPanel extends EditPanel {

	private static final long serialVersionUID = -7220784135825453878L;

	private DecimatorModel    _decimatorModel  = null;
	
	/**
	 * Default Constructor.
	 * 
	 * @param title
	 * @param decimatorPanel
	 * @param layeredGridPanel
	 * @param decimator
	 * @param decimatorModel
	 * @param desiredSettings
	 * @param actualSettings
	 * @param sessionId
	 */
	public LogFileLifespanEditPanel( String title, final DecimatorPanel decimatorPanel, final LayeredGridPanel layeredGridPanel, final Decimator decimator, final DecimatorModel decimatorModel, final Settings desiredSettings, final Settings actualSettings, final SessionId sessionId ) {
		// Pass along the data to the upstream constructor
		super( title, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId );

		// Set the decimatorModel data
		_decimatorModel = decimatorModel;
		
		// Set the desired label
		_desiredLabel.setText( "Log File Lifespan :" );
		
		// Change the desired value's tooltip
		_desiredValue.setToolTipText( CarrierMonitorMenuListBuilder.getLogFileLifespanTooltip() );
		
		// Set the handles for the shared gridbag constraints
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Build the units label
		JLabel label = new JLabel( "days" );
		// Made opaque with a fully transparent colour (alpha 0), so the parent shows through.
		label.setOpaque( true );
		label.setBackground( new Color( 0, 0, 0, 0 ) );
		
		// Add label to display
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		// Column 2 places the "days" unit to the right of the value field in row 1.
		_centerPanel.add( label, gbc );
		
		// Remove actual settings
		removeActuals();
		
		// Add action listener to button
		_okButton.addActionListener( new ActionListener() {
			// The entry is rounded to whole days: 2.5 becomes 3 and 1.4 becomes 1.
			// Math.round(-0.4) and Math.round(-0.5) both give 0, so those inputs are accepted as
			// off.
			public void actionPerformed( ActionEvent event ) {
				// Get/set the desired setting
				Double desired = _desiredValue.getDouble();
				// A null value leaves the panel open and the model unchanged.
				if ( desired != null ) {
					// Round
					int desiredSetting = (int) Math.round( desired );
					// If valid
					if ( desiredSetting >= 0 ) {
						// Set new tooltip
						_desiredValue.setToolTipText( CarrierMonitorMenuListBuilder.getLogFileLifespanTooltip() );
						// Set backing value
						_decimatorModel.getCarrierMonitorModel().setLogFileLifespan( desiredSetting );
						// Close the window
						_layeredGridPanel.hideEditLayer();
					} else {
						// Set error and return
						_desiredValue.setError( "Value is either 0 for off or on with >= 1" );
					}
				}
			}
		});
	}
	
	/**
	 * Shows the model's current lifespan each time the panel opens.
	 */
	@Override
	public void init() {
		// Get the current log lifespan
		int logFileLifespan = _decimatorModel.getCarrierMonitorModel().getLogFileLifespan();
		// Display it
		_desiredValue.setText( String.valueOf( logFileLifespan ) );
		// Set new tooltip
		_desiredValue.setToolTipText( CarrierMonitorMenuListBuilder.getLogFileLifespanTooltip() );
	}
}
