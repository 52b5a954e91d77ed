package com.pellevex.decimator.view.menu.carriermonitor;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.menu.EntryTextField;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Edit panel for the Carrier Monitoring log directory. The path is either typed in or picked with
 * a directory chooser.
 */
public class LogDirectoryEditPanel extends DisplayPanel {
	
	private static final long serialVersionUID = 7383128320320799874L;

	/**
	 * Holds the path text that commitAndClose stores into the carrier monitor model.
	 */
	protected EntryTextField  _desiredValue;      // Value that the user edits

	private DecimatorModel    _decimatorModel      = null;
	
	/**
	 * Default Constructor
	 * @param title
	 * @param layeredGridPanel
	 * @param decimator
	 * @param decimatorModel
	 * @param sessionId
	 */
	public LogDirectoryEditPanel( final String title, final LayeredGridPanel layeredGridPanel, final Decimator decimator, final DecimatorModel decimatorModel, final SessionId sessionId ) {
		// Pass along the data to the upstream constructor
		super( title, layeredGridPanel, decimator, decimatorModel.getDesiredSettings(), decimatorModel.getActualSettings(), sessionId );

		// Set local vars
		_decimatorModel = decimatorModel;
		
		// Shortcut handle
		final LayeredGridPanel lgp = layeredGridPanel;
		
		// Set the handles for the shared gridbag constraints
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Build the desired label object
		JLabel desiredLabel = new JLabel( "Directory :" );
		desiredLabel.setOpaque( true );
		desiredLabel.setBackground( new Color( 0, 0, 0, 0 ) );
		
		// Add desired label to display
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// gbc is reused for every component, so these insets also apply to the text field and the
		// "..." button.
		gbc.insets = new Insets( 5, 5, 5, 5 );
		_centerPanel.add( desiredLabel, gbc );

		// Build the _desiredValue object
		_desiredValue = new EntryTextField( 25, layeredGridPanel, _okButton );
		// Lets the on-screen keyboard type into the path field.
		VirtualKeyboard.addMouseListenerToJTextComponent( _desiredValue );
		
		// Add the _desiredValue to the panel
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		_centerPanel.add( _desiredValue, gbc );
		
		// Create the "..." button
		final JButton linuxStyleButton = new JButton( "..." );
		
		// Add it to the display
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// This anchor stays on the shared gbc for any component added after this one.
		gbc.anchor = GridBagConstraints.WEST;
		_centerPanel.add( linuxStyleButton, gbc );
		
		// Add action listener on the button
		linuxStyleButton.addActionListener( new ActionListener() {
			// The chooser accepts directories only and creates a missing one before using it.
			// Picking a folder commits and closes the panel immediately, with no OK click.
			public void actionPerformed( ActionEvent event ) {
				// Get a JFileChooser
				JFileChooser ioFileChooser = new JFileChooser();
				
				// Add the virtual keyboard to the file chooser
				VirtualKeyboard.addMouseListenerToJFileChooser( ioFileChooser );

				// Set the mode to pick directories only
				ioFileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
				
				// Set the title
				ioFileChooser.setDialogTitle( "Log Directory" );
				
				// Show it
				if ( ioFileChooser.showSaveDialog( lgp ) == JFileChooser.APPROVE_OPTION ) {
					// Check the selection
					File dir = ioFileChooser.getSelectedFile();
					
					// Ignore a null selection
					if ( dir != null ) {
						// If the directory does not exist
						if ( dir.exists() == false ) {
							// Make it
							dir.mkdirs();
						}
						
						// Update the displayed path
						_desiredValue.setText( dir.getAbsolutePath() );
						
						// Commit & Close
						commitAndClose();
					}
				}
			}
		});
		
		// Add action listener to button for committing & closing
		_okButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent event ) {
				commitAndClose();
			}
		});
	}
	
	/**
	 * Commits the transaction to the Carrier Monitoring engine
	 */
	private void commitAndClose() {
		// Set the Log Directory
		final String newLogDirectory = _desiredValue.getText();
		// Only null is rejected, so an empty field is stored as an empty log directory.
		if ( newLogDirectory != null ) {
			_decimatorModel.getCarrierMonitorModel().setLogDirectory( newLogDirectory );
			// Close the window
			_layeredGridPanel.hideEditLayer();
		}
	}
	
	/**
	 * Deferred with invokeLater so focus is requested after the current event has been handled,
	 * once the panel is on screen.
	 */
	@Override
	public void initializeFocus() {
		// Force focus to the log directory text edit box
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				// Pull focus
				_desiredValue.requestFocus();
				_desiredValue.selectAll();
			}
		} );
	}
	
	/**
	 * Reloads the model value each time the panel is shown, discarding any earlier unsaved edits.
	 */
	@Override
	public void init() {
		// Get the current log directory
		final String logDirectory = _decimatorModel.getCarrierMonitorModel().getLogDirectory();
		// Assign it to the desired value
		_desiredValue.setText( logDirectory );
	}
}
