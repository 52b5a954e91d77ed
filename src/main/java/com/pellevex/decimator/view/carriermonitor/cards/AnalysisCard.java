/*
 * Stacks one AnalysisInputPanel for each analysis the carrier monitor model offers. When the
 * firmware version check gives less than 3.0, it also adds a carrier bandwidth override section
 * with a check box, a frequency field and a units combo. The constructor fills the controls from
 * an existing measurement or leaves defaults for a new one, and within that section the field and
 * combo are enabled only while the box is checked. getAnalysisList turns the checked panels into
 * Analysis objects through CarrierMonitorModel.create. validateOverrideCarrierBandwidthData passes
 * the override controls to OverrideCarrierBandwidthValidator and reports any failure.
 */
package com.pellevex.decimator.view.carriermonitor.cards;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameterType;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.carriermonitor.OverrideCarrierBandwidthData;
import com.pellevex.decimator.view.carriermonitor.OverrideCarrierBandwidthValidator;
import com.pellevex.decimator.view.menu.frequency.FrequencyTextField;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AnalysisCard extends JPanel {

    private static final long serialVersionUID = -2137413654873023345L;
    /**
     * getAnalysisList walks the panels in this order, so the returned analyses follow the order of
     * the model's available analyses.
     */
    private ArrayList<AnalysisInputPanel> _analysisPanelList = new ArrayList<AnalysisInputPanel>();
    private JCheckBox _overrideSpanCheckBox = new JCheckBox("Carrier Bandwidth Override");
    private FrequencyTextField _carrierBandwidthTextField;
    /**
     * The constructor adds GHZ, MHZ, KHZ and HZ in that order, so index 2, the default used by the
     * constructor, initCbOverride and reset, selects KHZ.
     */
    private JComboBox _unitsComboBox = new JComboBox();
    private DecimatorModel _decimatorModel = null;

    public AnalysisCard(final DecimatorModel model, Measurement measurement) {
        setLayout(new GridBagLayout());
        this.setOpaque(true);
        this.setBackground(new Color(0, 0, 0, 0));
        _decimatorModel = model;

        ArrayList<Analysis> analysisList = model.getCarrierMonitorModel().getAvailableAnalyses();
        GridBagConstraints gbc = new GridBagConstraints();
        int row = 0;

        for (Analysis analysis : analysisList) {
            // Each analysis builds its own input panel, which is recorded for getAnalysisList and
            // laid out one grid row per analysis, starting at row 0.
            AnalysisInputPanel aip = analysis.getAnalysisInputPanel(model, measurement);
            addAnalysisPanel(aip);
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.insets = new Insets(5, 0, 0, 0);
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            add(aip, gbc);
            row++;
        }

        // Adding override span check box here
        _unitsComboBox.addItem(FrequencyUnit.GHZ);
        _unitsComboBox.addItem(FrequencyUnit.MHZ);
        _unitsComboBox.addItem(FrequencyUnit.KHZ);
        _unitsComboBox.addItem(FrequencyUnit.HZ);

        _unitsComboBox.setSelectedIndex(2);

        // Created before the version check, so the field exists whether or not the override
        // section below is added.
        _carrierBandwidthTextField = new FrequencyTextField(20, _unitsComboBox, null, null);

        // The override section is placed only when this version is below 3.0. Otherwise the check
        // box, field and combo exist but never appear on the card, and initCbOverride is not
        // called.
        if (OverrideCarrierBandwidthValidator.getFirmwareVersion(model) < 3.0) {
            JPanel qa3OnlyPanel = new JPanel();
            qa3OnlyPanel.setBorder(null);
            qa3OnlyPanel.setLayout(new GridBagLayout());
            qa3OnlyPanel.setOpaque(true);
            qa3OnlyPanel.setBackground(new Color(0, 0, 0, 0));

            GridBagConstraints qa3Gbc = new GridBagConstraints();
            _overrideSpanCheckBox
                    .setToolTipText("<html>Enter the carrier span<br>that is smaller than the span the measurement is set for<br>if you need to measure a carrier<br>with other carriers in view.<br>The analysis will use the trace points<br>using this new carrier span<br>centered at the center frequency.<br>Only applicable when you are at minimum span.</html>");
            _overrideSpanCheckBox.setOpaque(true);
            _overrideSpanCheckBox.setBackground(new Color(0, 0, 0, 0));

            qa3Gbc.gridx = 0;
            qa3Gbc.gridy = 0;
            qa3Gbc.gridwidth = 2;
            qa3Gbc.gridheight = 1;
            qa3Gbc.weightx = 1.0;
            qa3Gbc.insets = new Insets(5, 0, 5, 5);
            qa3Gbc.anchor = GridBagConstraints.WEST;
            qa3Gbc.fill = GridBagConstraints.HORIZONTAL;
            qa3OnlyPanel.add(_overrideSpanCheckBox, qa3Gbc);

            // Both start disabled to match the unchecked box; initCbOverride below may enable them
            // again from the measurement.
            _unitsComboBox.setEnabled(false);
            _carrierBandwidthTextField.setEnabled(false);

            qa3Gbc.gridx = 0;
            qa3Gbc.gridy++;
            qa3Gbc.gridwidth = 1;
            qa3Gbc.gridheight = 1;
            qa3Gbc.insets = new Insets(5, 50, 5, 5);
            qa3Gbc.weightx = 0;
            qa3Gbc.fill = GridBagConstraints.HORIZONTAL;
            qa3OnlyPanel.add(_carrierBandwidthTextField, qa3Gbc);

            qa3Gbc.gridx = 1;
            qa3Gbc.gridwidth = 1;
            qa3Gbc.gridheight = 1;
            qa3Gbc.insets = new Insets(5, 0, 5, 0);
            qa3OnlyPanel.add(_unitsComboBox, qa3Gbc);

            // Checking or unchecking the box enables or disables the field and combo together
            // without clearing them, so text typed earlier is still there when the box is checked
            // again.
            _overrideSpanCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    _carrierBandwidthTextField.setEnabled(_overrideSpanCheckBox.isSelected());
                    _unitsComboBox.setEnabled(_overrideSpanCheckBox.isSelected());
                }
            });

            // Get controlling measurement if exists
            initCbOverride(measurement);

            // row now equals the number of analysis panels, so the section goes in the grid row
            // just below the last one.
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.insets = new Insets(5, 0, 0, 0);
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            add(qa3OnlyPanel, gbc);
        }

    }

    /**
     * With override on, the stored bandwidth is shown in its own unit, that unit is selected and
     * both controls are enabled. With override off or no measurement, the field shows 16, KHZ is
     * selected and both are disabled. A null measurement leaves the check box untouched.
     */
    public void initCbOverride(Measurement measurement) {
        if (measurement != null) {
            _overrideSpanCheckBox.setSelected(measurement.isOverrideSpan());
            if (measurement.isOverrideSpan()) {
                Frequency override = measurement.getCarrierBandwidthOverride();
                if (_carrierBandwidthTextField != null) {
                    _carrierBandwidthTextField.setEnabled(true);
                    // The text and the combo selection both come from the override's own unit, so
                    // a bandwidth stored in MHZ shows as a MHZ value with MHZ selected.
                    _carrierBandwidthTextField.setText(override.toValueString(override.getFrequencyUnit()));
                }

                _unitsComboBox.setEnabled(true);
                _unitsComboBox.setSelectedItem(override.getFrequencyUnit());
            } else {
                if (_carrierBandwidthTextField != null) {
                    _carrierBandwidthTextField.setText("16");
                    _carrierBandwidthTextField.setEnabled(false);
                }
                _unitsComboBox.setSelectedIndex(2);
                _unitsComboBox.setEnabled(false);
            }
        } else {
            if (_carrierBandwidthTextField != null) {
                _carrierBandwidthTextField.setText("16");
                _carrierBandwidthTextField.setEnabled(false);
            }
            _unitsComboBox.setSelectedIndex(2);
            _unitsComboBox.setEnabled(false);
        }
    }

    /**
     * Returns the override controls to the no-measurement state (box unchecked, field 16, KHZ,
     * both disabled) and leaves the analysis panels as they are.
     */
    public void reset() {
        _overrideSpanCheckBox.setSelected(false);
        if (_carrierBandwidthTextField != null) {
            _carrierBandwidthTextField.setText("16");
            _carrierBandwidthTextField.setEnabled(false);
        }
        _unitsComboBox.setSelectedIndex(2);
        _unitsComboBox.setEnabled(false);
    }

    public void addAnalysisPanel(AnalysisInputPanel aip) {
        _analysisPanelList.add(aip);
    }

    public ArrayList<AnalysisInputPanel> getAnalysisPanelList() {
        return _analysisPanelList;
    }

    /**
     * Builds a fresh list from the checked panels only, in panel order, so an empty list means no
     * analysis is selected. For each parameter row it records whether Use Default is chosen and a
     * value whose Java type follows the parameter's AnalysisParameterType.
     */
    public ArrayList<Analysis> getAnalysisList() {
        ArrayList<Analysis> analysisList = new ArrayList<Analysis>();

        for (AnalysisInputPanel aip : _analysisPanelList) {
            JCheckBox nameCheckBox = aip.getNameCheckBox();
            if (nameCheckBox.isSelected()) {
                String analysisName = nameCheckBox.getText();
                ArrayList<AnalysisInputPanel.ParameterRow> pList = aip.getParameterRowList();
                ArrayList<AnalysisParameter> analysisParameterList = new ArrayList<AnalysisParameter>();
                for (AnalysisInputPanel.ParameterRow row : pList) {
                    AnalysisParameterType analysisType = AnalysisParameter.getAnalysisParameterType(analysisName,
                            row.getName());
                    // The two radio buttons of a row share a group, so a row counts as custom
                    // entry whenever this button is not selected.
                    boolean isUseDefault = row.getUseDefaultRadioButton().isSelected();
                    Object value = null;
                    // With the default chosen, the value is a placeholder that matches the type
                    // (0.0, 0 or an empty string), and the real default is passed separately in
                    // the constructor below. For example, a DOUBLE row with Use Default selected
                    // gives value 0.0 and isUseDefault true. A type other than these three leaves
                    // value null.
                    if (analysisType == AnalysisParameterType.DOUBLE) {
                        if (isUseDefault) {
                            value = 0.0;
                        } else {
                            value = row.getEntryTextField().getDouble();
                        }
                    } else if (analysisType == AnalysisParameterType.INTEGER) {
                        if (isUseDefault) {
                            value = 0;
                        } else {
                            value = row.getEntryTextField().getInteger();
                        }
                    } else if (analysisType == AnalysisParameterType.STRING) {
                        if (isUseDefault) {
                            value = "";
                        } else {
                            value = row.getEntryTextField().getText();
                        }
                    }

                    AnalysisParameter aParam = new AnalysisParameter(analysisName, row.getName(), isUseDefault, value,
                            AnalysisParameter.getDefaultValue(analysisName, row.getName()),
                            AnalysisParameter.getAnalysisParameterType(analysisName, row.getName()),
                            AnalysisParameter.getUnits(analysisName, row.getName()));
                    analysisParameterList.add(aParam);
                }
                Analysis analysis = CarrierMonitorModel.create(analysisName, analysisParameterList);
                analysisList.add(analysis);
            }
        }

        return analysisList;
    }

    /**
     * Returns the validator result whether it is valid or not, so callers must check isValid
     * themselves. On failure the message is also set as the field's error and shown in a modal
     * error dialog before returning.
     */
    public OverrideCarrierBandwidthData validateOverrideCarrierBandwidthData() {
        OverrideCarrierBandwidthData ocbd = OverrideCarrierBandwidthValidator.validate(_decimatorModel,
                _overrideSpanCheckBox, _carrierBandwidthTextField, _unitsComboBox);

        if (!ocbd.isValid()) {
            _carrierBandwidthTextField.setError(ocbd.getMsg());
            JOptionPane.showMessageDialog(this, ocbd.getMsg(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        return ocbd;
    }

}
