/*
 * Builds and holds the input controls for one analysis: a check box naming the analysis and, for
 * each parameter, a pair of radio buttons choosing between the default value and a typed entry.
 * The static build method lays these out, preselects them from an existing measurement and
 * registers each row. AnalysisCard later reads the check box and the ParameterRow list to rebuild
 * Analysis objects. Default-value labels are kept by parameter name and filled from
 * AnalysisParameter lookups in updateDefaultLabels.
 */
package com.pellevex.decimator.view.carriermonitor.cards;

import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.view.menu.ScrollableEntryTextField;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AnalysisInputPanel extends JPanel {

    private static final long serialVersionUID = -9048196211173497697L;
    private JCheckBox _nameCheckBox = new JCheckBox();
    private ArrayList<ParameterRow> _parameterRowList = new ArrayList<ParameterRow>();
    /**
     * Keyed by parameter name, so two parameters with the same name share one entry and only the
     * label stored last gets updated.
     */
    private HashMap<String, JLabel> _defaultLabelMap = new HashMap<String, JLabel>();

    public JCheckBox getNameCheckBox() {
        return _nameCheckBox;
    }

    public void addParameterRow(String name, JRadioButton useDefaultRadioButton,
            ScrollableEntryTextField entryTextField) {
        ParameterRow pr = new ParameterRow(name, useDefaultRadioButton, entryTextField);
        _parameterRowList.add(pr);
    }

    public ArrayList<ParameterRow> getParameterRowList() {
        return _parameterRowList;
    }

    public void storeDefaultLabel(String name, JLabel label) {
        _defaultLabelMap.put(name, label);
    }

    /**
     * Uses the check box text as the analysis name, so it finds defaults only once that text is
     * set, as build does first. Each label becomes "( default units )", so a default of 5 with
     * units "dB" gives "( 5 dB )". Units are left out when null, and a null default leaves the
     * label unchanged.
     */
    public void updateDefaultLabels() {
        String analysisName = _nameCheckBox.getText();

        for (String key : _defaultLabelMap.keySet()) {
            JLabel label = _defaultLabelMap.get(key);
            if (AnalysisParameter.getDefaultValue(analysisName, key) != null) {
                String text = "( " + AnalysisParameter.getDefaultValue(analysisName, key).toString();
                String units = AnalysisParameter.getUnits(analysisName, key);
                if (units != null) {
                    text = text + " " + units;
                }
                text = text + " )";

                label.setText(text);
            }
        }
    }

    /**
     * The name check box fills row 0 across five columns, and each parameter then takes two rows:
     * parameter k (counting from 0) uses rows 2k+1 and 2k+2, so two parameters occupy rows 1 to 4.
     * Column 1 holds the parameter name across both rows. On the first row, columns 2 to 4 hold
     * the default radio, "Use Default" and the default value; on the second, the custom radio, the
     * entry field and the units.
     */
    public static AnalysisInputPanel build(Analysis analysis, Measurement measurement) {
        AnalysisInputPanel aip = new AnalysisInputPanel();
        aip.setLayout(new GridBagLayout());
        aip.setOpaque(true);
        aip.setBackground(new Color(0, 0, 0, 0));
        GridBagConstraints gbc = new GridBagConstraints();

        JCheckBox nameCheckBox = aip.getNameCheckBox();
        nameCheckBox.setText(analysis.getName());
        nameCheckBox.setOpaque(true);
        nameCheckBox.setBackground(new Color(0, 0, 0, 0));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 5;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 0, 0, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        aip.add(nameCheckBox, gbc);

        int row = 0;
        // get selected setting if measurement exists
        if (measurement != null) {
            if (measurement.getAnalysis(analysis.getName()) != null) {
                nameCheckBox.setSelected(true);
            }
        }

        ButtonGroup bg;

        for (AnalysisParameter ap : analysis.getAnalysisParameters()) {

            JLabel parameterName = new JLabel(ap.getParameterName());
            parameterName.setOpaque(true);
            parameterName.setBackground(new Color(0, 0, 0, 0));
            GridBagConstraints gbc1 = new GridBagConstraints();
            gbc1.gridx = 1;
            row++;
            gbc1.gridy = row;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 2;
            gbc1.insets = new Insets(5, 30, 0, 5);
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            aip.add(parameterName, gbc1);

            // A new group for each parameter, so each row's default and custom radios exclude each
            // other without affecting other parameters.
            bg = new ButtonGroup();

            JRadioButton useDefaultRadioButton = new JRadioButton();
            gbc1.gridx = 2;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            gbc1.insets = new Insets(5, 5, 0, 0);
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            aip.add(useDefaultRadioButton, gbc1);
            bg.add(useDefaultRadioButton);

            JLabel useDefaultLabel = new JLabel("Use Default");
            gbc1.gridx = 3;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            gbc1.insets = new Insets(5, 5, 0, 0);
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            aip.add(useDefaultLabel, gbc1);

            JLabel defaultLabel = new JLabel();
            gbc1.gridx = 4;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            gbc1.insets = new Insets(5, 5, 0, 5);
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            aip.add(defaultLabel, gbc1);
            aip.storeDefaultLabel(ap.getParameterName(), defaultLabel);

            JRadioButton customRadioButton = new JRadioButton();
            row++;
            gbc1.gridx = 2;
            gbc1.gridy = row;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            gbc1.insets = new Insets(5, 5, 5, 0);
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            aip.add(customRadioButton, gbc1);
            bg.add(customRadioButton);

            ScrollableEntryTextField entryTextField = new ScrollableEntryTextField(10);
            VirtualKeyboard.addMouseListenerToJTextComponent(entryTextField);
            gbc1.gridx = 3;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            gbc1.insets = new Insets(5, 5, 5, 0);
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            aip.add(entryTextField, gbc1);

            JLabel unitsLabel = new JLabel();
            String units = AnalysisParameter.getUnits(ap.getAnalysisName(), ap.getParameterName());
            if (units != null) {
                unitsLabel.setText(units);
            }
            gbc1.gridx = 4;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            gbc1.insets = new Insets(5, 5, 5, 5);
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            // Only the units column gets horizontal weight, so extra width goes to the right edge
            // instead of widening the entry fields.
            gbc1.weightx = 1.0;
            aip.add(unitsLabel, gbc1);

            // Default
            useDefaultRadioButton.setSelected(true);

            if (measurement != null) {
                Analysis measuredAnalysis = measurement.getAnalysis(analysis.getName());
                if (measuredAnalysis != null) {
                    AnalysisParameter aParam = measuredAnalysis.getAnalysisParameter(ap.getParameterName());
                    if (!aParam.isUseDefault()) {
                        customRadioButton.setSelected(true);
                    }
                    // The stored value is written into the field even when the stored parameter
                    // uses the default, so switching to custom shows it.
                    entryTextField.setText(String.valueOf(aParam.getValue()));
                }
            }

            // Only the default radio is kept in the row, and AnalysisCard treats the row as custom
            // whenever that button is not selected.
            aip.addParameterRow(ap.getParameterName(), useDefaultRadioButton, entryTextField);
        }
        // Runs after every label is stored and the check box text is set, so each stored label can
        // be filled.
        aip.updateDefaultLabels();
        return aip;
    }

    /**
     * Holds what AnalysisCard needs to read one parameter back: its name, the Use Default radio
     * and the entry field.
     */
    public static class ParameterRow {
        private String _name;
        private JRadioButton _useDefaultRadioButton;
        private ScrollableEntryTextField _entryTextField;

        public ParameterRow(String name, JRadioButton useDefaultRadioButton, ScrollableEntryTextField entryTextField) {
            _name = name;
            _useDefaultRadioButton = useDefaultRadioButton;
            _entryTextField = entryTextField;
        }

        public String getName() {
            return _name;
        }

        public JRadioButton getUseDefaultRadioButton() {
            return _useDefaultRadioButton;
        }

        public ScrollableEntryTextField getEntryTextField() {
            return _entryTextField;
        }
    }

}
