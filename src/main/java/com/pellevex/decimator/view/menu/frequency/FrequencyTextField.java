/*
 * A frequency entry field that turns unit letters into a unit choice. Typing g, m, k or h in
 * either case selects GHz, MHz, kHz or Hz in the combo box given at construction, and the letter
 * is consumed instead of reaching the base class handling. Every other key, including other
 * letters, goes to EntryTextField's handling.
 */
package com.pellevex.decimator.view.menu.frequency;

import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.menu.EntryTextField;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;

public class FrequencyTextField extends EntryTextField {
    // ----------------------------------------------------------------------
    // Constants...
    // ----------------------------------------------------------------------
    private static final long serialVersionUID = 8424255577288197287L;
    
    // ----------------------------------------------------------------------
    // Members...
    // ----------------------------------------------------------------------
    private JComboBox _unitCombobox;
    
    
    // ----------------------------------------------------------------------
    // Constructor(s)...
    // ----------------------------------------------------------------------
    public FrequencyTextField(int columns, JComboBox unitcombo, LayeredGridPanel gridPanel, JButton okButton) {
        super(columns, gridPanel, okButton);
        // The letter keys select FrequencyUnit constants, so the unit choice only changes when the
        // combo holds those constants as items.
        _unitCombobox = unitcombo;
    }
    
    // ----------------------------------------------------------------------
    // Public Methods
    // ----------------------------------------------------------------------
    @Override
    public void processKeyEvent(KeyEvent keyEvent) {
        int id = keyEvent.getID();
        char keyChar = keyEvent.getKeyChar();
        // Only letters are examined; digits, signs and control keys go straight to the base class.
        if (Character.isLetter(keyChar)) {
            switch(keyChar) {
            case 'g':
            case 'G':
                // Every event for a unit letter is consumed, whether pressed, typed or released,
                // so none reaches the base handling. The unit is set only on KEY_PRESSED, so one
                // keystroke makes one selection.
                keyEvent.consume();
                if(id == KeyEvent.KEY_PRESSED)
                    _unitCombobox.setSelectedItem(FrequencyUnit.GHZ);
                break;
            case 'm':
            case 'M':
                keyEvent.consume();
                if(id == KeyEvent.KEY_PRESSED)
                    _unitCombobox.setSelectedItem(FrequencyUnit.MHZ);
                break;
            case 'k':
            case 'K':
                keyEvent.consume();
                if(id == KeyEvent.KEY_PRESSED)
                    _unitCombobox.setSelectedItem(FrequencyUnit.KHZ);
                break;
            case 'h':
            case 'H':
                keyEvent.consume();
                if(id == KeyEvent.KEY_PRESSED)
                    _unitCombobox.setSelectedItem(FrequencyUnit.HZ);
                break;
            // Letters other than g, m, k and h, such as e, are left to the base class.
            default:
                super.processKeyEvent(keyEvent);
                break;
            }
        }
        else {
            super.processKeyEvent(keyEvent);
        }
    }
}
