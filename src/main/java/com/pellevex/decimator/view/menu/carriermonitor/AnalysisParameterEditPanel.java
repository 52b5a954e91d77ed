/*
 * Edits the stored default value of one analysis parameter, chosen by its analysis name and
 * parameter name. The panel is a single row: a label, an entry field and the parameter's units.
 * init loads the current default into the field and selects it. OK stores the text as a string,
 * double or integer, depending on the parameter's declared type. The edit layer is hidden only
 * after a value has been stored.
 */
package com.pellevex.decimator.view.menu.carriermonitor;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameterType;
import com.pellevex.decimator.model.settings.Settings;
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

import javax.swing.JLabel;

public class AnalysisParameterEditPanel extends DisplayPanel
{
    private static final long serialVersionUID = -7538505550152776003L;
    protected EntryTextField _desiredValue;
    /**
     * Supplies the analysis and parameter names for every lookup. Values are read and written
     * through AnalysisParameter's static methods, not through this instance, and this panel does
     * not use the settings objects.
     */
    private AnalysisParameter _ap;
    
    /**
     * Creates a new analysis parameter edit panel.
     * @param title Title of the edit panel.
     * @param layeredGridPanel Layered grid panel that will contain the edit panel.
     * @param decimator Interface to the connected decimator.
     * @param desiredSettings Storage location for settings that must be set.
     * @param actualSettings Storage location for actual settings from the decimator.
     * @param ap Analysis parameter whose default value is edited.
     * @param sessionId Session identifier.
     */
    public AnalysisParameterEditPanel(String title,
                                      LayeredGridPanel layeredGridPanel,
                                      Decimator decimator,
                                      Settings desiredSettings,
                                      Settings actualSettings,
                                      AnalysisParameter ap,
                                      SessionId sessionId)
    {
        super(title, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);

        _ap = ap;
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        
        JLabel defaultLabel = new JLabel("Default :");
        defaultLabel.setOpaque(true);
        // The colour's alpha is zero, so the opaque label paints a fully transparent background.
        defaultLabel.setBackground(new Color(0, 0, 0, 0));
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        _centerPanel.add(defaultLabel, gridBagConstraints);

        // Create the desired value line
        _desiredValue = new EntryTextField(10, layeredGridPanel, _okButton);
        // Clicking the field can bring up the on-screen keyboard for touch input.
        VirtualKeyboard.addMouseListenerToJTextComponent(_desiredValue);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        _centerPanel.add(_desiredValue, gridBagConstraints);

        // Create the units label
        JLabel unitsLabel = new JLabel(AnalysisParameter.getUnits(_ap.getAnalysisName(), _ap.getParameterName()));
        unitsLabel.setOpaque(true);
        unitsLabel.setBackground(new Color(0, 0, 0, 0));
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        _centerPanel.add(unitsLabel, gridBagConstraints);

        _okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // The type is looked up again on every click. A type other than the three handled
                // here does nothing and leaves the panel open.
                AnalysisParameterType apt = AnalysisParameter.getAnalysisParameterType(_ap.getAnalysisName(), _ap.getParameterName());
                
                if (apt == AnalysisParameterType.STRING)
                {
                    AnalysisParameter.setDefaultValue(_ap.getAnalysisName(), _ap.getParameterName(), _desiredValue.getText());
                    _layeredGridPanel.hideEditLayer();
                }
                else if (apt == AnalysisParameterType.DOUBLE)
                {
                    // When the field gives back null, nothing is stored and the panel stays open
                    // for correction.
                    Double value = _desiredValue.getDouble();
                    if (value != null)
                    {
                        AnalysisParameter.setDefaultValue(_ap.getAnalysisName(), _ap.getParameterName(), value);
                        _layeredGridPanel.hideEditLayer();
                    }
                }
                else if (apt == AnalysisParameterType.INTEGER)
                {
                    // Integer parameters go through the same null check as doubles, so the user
                    // can retype an invalid entry without closing the panel.
                    Integer value = _desiredValue.getInteger();
                    if (value != null)
                    {
                        AnalysisParameter.setDefaultValue(_ap.getAnalysisName(), _ap.getParameterName(), value);
                        _layeredGridPanel.hideEditLayer();
                    }
                }
            }
        });
    }
    
    @Override
    public void init()
    {
        // Each time the panel opens, the field shows the stored default converted with toString.
        // The text is then selected so that typing replaces it.
        Object obj = AnalysisParameter.getDefaultValue(_ap.getAnalysisName(), _ap.getParameterName());
        _desiredValue.setText(obj.toString());
        _desiredValue.selectAll();
    }

    @Override
    public void showVirtualKeyboardIfNecessary()
    {
        // The keyboard is shown for the entry field, the panel's only editable component.
        VirtualKeyboard.showVirtualKeyboard(_desiredValue);
    }

}
