/*
 * Lets the user view and change the carrier monitor's measurement delay, in seconds. `init` loads
 * the model's current delay into the entry field. `initializeFocus` later focuses that field and
 * opens the virtual keyboard on it. The OK button's listener parses the field and writes a numeric
 * result back to the carrier monitor model, then closes the edit layer. `init` is meant to run
 * before the panel is shown, so the field holds the current value rather than the last typed text.
 */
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
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class MeasurementDelayEditPanel extends DisplayPanel
{

    private static final long serialVersionUID = 7383128320320799874L;

    /**
     * Desired setting input field.
     */
    protected EntryTextField _desiredValue;

    /**
     * Decimator model.
     */
    private DecimatorModel _decimatorModel;

    /**
     * Creates an instance of MeasurementDelayEditPanel.
     *
     * @param name Display name.
     * @param layeredGridPanel  Panel to swap controls in and out of.
     * @param decimator Access to underlying Java classes.  Needed by parent class.
     * @param decimatorModel Model of Decimator state.
     * @param sessionId ID of session panel is a part of.
     */
    public MeasurementDelayEditPanel(String name, LayeredGridPanel layeredGridPanel, Decimator decimator, DecimatorModel decimatorModel, SessionId sessionId)
    {
        // `DisplayPanel` gets both the desired and the actual settings from the model.
        // `_centerPanel`, `_okButton` and `_layeredGridPanel`, used below, are inherited from it.
        super(name, layeredGridPanel, decimator, decimatorModel.getDesiredSettings(), decimatorModel.getActualSettings(), sessionId);

        _decimatorModel = decimatorModel;

        // Center panel config
        GridBagConstraints gbc = new GridBagConstraints();

        // Label
        JLabel desiredLabel = new JLabel("Desired :");
        desiredLabel.setOpaque(true);
        // An opaque label with a zero-alpha color paints a fully transparent background, so the
        // panel behind it shows through.
        desiredLabel.setBackground(new Color(0,0,0,0));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        _centerPanel.add(desiredLabel, gbc);

        // Desired value.
        _desiredValue = new EntryTextField(10, layeredGridPanel, _okButton);
        VirtualKeyboard.addMouseListenerToJTextComponent(_desiredValue);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        _centerPanel.add(_desiredValue, gbc);

        // Units
        JLabel unitsLabel = new JLabel("seconds");
        unitsLabel.setOpaque(true);
        unitsLabel.setBackground(new Color(0,0,0,0));
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // The WEST anchor is set only for this last cell, so the label and field before it keep
        // the default centered anchor.
        gbc.anchor = GridBagConstraints.WEST;
        _centerPanel.add(unitsLabel, gbc);
        
        _okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                Double value;
                value = _desiredValue.getDouble();
                // When `getDouble` gives null, the model is not touched and the edit layer stays
                // open for another try.
                if(value != null)
                {
                    _decimatorModel.getCarrierMonitorModel().setMeasurementDelay(value);
                    _layeredGridPanel.hideEditLayer();
                }
            }
        });      
    }
    
    public void initializeFocus()
    {
        // `invokeLater` queues the work behind pending events, so the focus request and keyboard
        // run after the panel is laid out and shown.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                _desiredValue.requestFocus();
                _desiredValue.selectAll();
                VirtualKeyboard.showVirtualKeyboard(_desiredValue);
            }
        });
    }

    /**
     * Initializes the panel.
     */
    public void init()
    {
        double measurementDelay = _decimatorModel.getCarrierMonitorModel().getMeasurementDelay();
        // With the pattern "#.#", 3.0 shows as "3" and 1.26 shows as "1.3".
        DecimalFormat df = new DecimalFormat("#.#");

        _desiredValue.setText(df.format(measurementDelay));
    }
}
