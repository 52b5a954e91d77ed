/*
 * An edit panel whose desired value is entered as a frequency. It fills the inherited units combo
 * box with GHz, MHz, kHz and Hz, then puts a FrequencyTextField tied to that combo box in the
 * desired-value cell in place of the plain field.
 */
package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.frequency.FrequencyTextField;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public abstract class FrequencyEditPanel extends UnitEditPanel {
	private static final long serialVersionUID = 4377069559289659813L;
	protected FrequencyTextField _frequencyTextField;
	
	public FrequencyEditPanel( String title, LayeredGridPanel layeredGridPanel, Decimator decimator, Settings desiredSettings, Settings actualSettings, SessionId sessionId ) {
		super( title, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId );
		_unitsComboBox.addItem( FrequencyUnit.GHZ );
		_unitsComboBox.addItem( FrequencyUnit.MHZ );
		_unitsComboBox.addItem( FrequencyUnit.KHZ );
		_unitsComboBox.addItem( FrequencyUnit.HZ );
		// Index 0 is GHZ, the first unit added, so GHz is selected by default.
		_unitsComboBox.setSelectedIndex( 0 );

    	_frequencyTextField = new FrequencyTextField( 10, _unitsComboBox, layeredGridPanel, _okButton );
    	
    	// The plain EntryTextField created by EditPanel is removed, and the frequency field goes
    	// into the same cell at column 1, row 1.
    	_centerPanel.remove( _desiredValue );
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 1;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.gridwidth = 1;
    	gridBagConstraints.gridheight = 1;
    	gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    	_centerPanel.add( _frequencyTextField, gridBagConstraints );
    	// After this reassignment, inherited code that uses _desiredValue, such as
    	// initializeFocus, works on the frequency field.
    	_desiredValue = _frequencyTextField;
    	
    	// The keyboard listener is attached again because EditPanel attached it only to the
    	// removed field.
    	VirtualKeyboard.addMouseListenerToJTextComponent( _desiredValue );
	}
}
