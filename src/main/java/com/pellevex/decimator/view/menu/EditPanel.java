/*
 * Adds two rows under the base title strip: a "Desired :" label with an editable EntryTextField,
 * and an "Actual :" label with a read-only value label. A single GridBagConstraints object is
 * reused for every row. Focus goes to the desired field with its text selected, and the virtual
 * keyboard opens on it. Subclasses fill both values in init().
 */
package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class EditPanel extends DisplayPanel {
	private static final long serialVersionUID = 7383128320320799874L;
	
	protected JLabel _desiredLabel;
	protected EntryTextField _desiredValue;
	protected JLabel _actualLabel;
	protected JLabel _actualValue;
	
	public EditPanel( String title, LayeredGridPanel layeredGridPanel, Decimator decimator, Settings desiredSettings, Settings actualSettings, SessionId sessionId ) {
		super( title, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId );
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		
		// Desired Label
		_desiredLabel = new JLabel( "Desired :" );
		_desiredLabel.setOpaque( true );
		// An alpha of 0 makes the background fully transparent, so the center panel's color shows
		// through the label.
		_desiredLabel.setBackground( new Color( 0, 0, 0, 0 ) );
    	
    	gridBagConstraints.gridx = 0;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.gridwidth = 1;
    	gridBagConstraints.gridheight = 1;
    	// These insets stay on the shared constraints object, so every later row in this
    	// constructor also gets 5-pixel margins.
    	gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    	_centerPanel.add( _desiredLabel, gridBagConstraints );
    	
    	// Desired Value
    	_desiredValue = new EntryTextField( 10, layeredGridPanel, _okButton );
    	gridBagConstraints.gridx = 1;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.gridwidth = 1;
    	gridBagConstraints.gridheight = 1;
    	_centerPanel.add( _desiredValue, gridBagConstraints );
    	
    	// Actual Label
		_actualLabel = new JLabel( "Actual :" );
		_actualLabel.setOpaque( true );
		_actualLabel.setBackground( new Color( 0, 0, 0, 0 ) );
    	
    	gridBagConstraints.gridx = 0;
    	gridBagConstraints.gridy = 2;
    	gridBagConstraints.gridwidth = 1;
    	gridBagConstraints.gridheight = 1;
    	_centerPanel.add( _actualLabel, gridBagConstraints );

		// Actual Value
		_actualValue = new JLabel();
		_actualValue.setOpaque( true );
		_actualValue.setBackground( new Color( 0, 0, 0, 0 ) );
		_actualValue.setHorizontalAlignment( SwingConstants.LEFT );
		_actualValue.setHorizontalTextPosition( SwingConstants.LEFT );
		// The anchor is set only before the last add. Earlier rows used the default CENTER anchor,
		// and only the actual value is left-aligned in its cell.
		gridBagConstraints.anchor = GridBagConstraints.WEST; 
    	gridBagConstraints.gridx = 1;
    	gridBagConstraints.gridy = 2;
    	gridBagConstraints.gridwidth = 1;
    	gridBagConstraints.gridheight = 1;
    	_centerPanel.add( _actualValue, gridBagConstraints );
		
		VirtualKeyboard.addMouseListenerToJTextComponent( _desiredValue );
    }

	/**
	 * Takes the Actual row out of the center panel; revalidate and repaint make the layout shrink
	 * to the remaining rows.
	 */
	protected void removeActuals() {
		_centerPanel.remove( _actualLabel );
		_centerPanel.remove( _actualValue );
		invalidate();
		revalidate();
		repaint();
	}

	@Override
    public void initializeFocus() {
		SwingUtilities.invokeLater( new Runnable() {
			@Override
            public void run() {
				_desiredValue.requestFocus();
				// Selecting all text means the first keystroke replaces the current value instead
				// of appending to it.
				_desiredValue.selectAll();
				VirtualKeyboard.showVirtualKeyboard( _desiredValue );
			}
		} );
    }
}
