/*
 * Edit panel for the start frequency, which is not stored as its own setting but derived as center
 * minus half the span. init shows the desired start in the entry field and the actual start beside
 * it, both in the desired center frequency's unit. The OK handler keeps the current stop frequency
 * fixed and derives a new span and center from the typed start. It passes the center through
 * CenterFrequencyEditPanel.getValidCf and recomputes RBW for the new span. It then sends the
 * changes to the Decimator, writes them into the desired settings and hides the edit layer.
 */
package com.pellevex.decimator.view.menu.frequency;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Ratio;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.FrequencyEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class StartFrequencyEditPanel extends FrequencyEditPanel {
    private static final long serialVersionUID = 4676948623490628578L;
    
    public StartFrequencyEditPanel(String label, LayeredGridPanel layeredGridPanel, Decimator decimator, 
            final Settings desiredSettings, final Settings actualSettings, SessionId sessionId) {
        super(label, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);
        
        _okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // When the entry yields null, nothing is sent and the edit layer stays open.
                Double startFreq = _desiredValue.getDouble();
                if (startFreq != null) {
                    FrequencyUnit startUnits = (FrequencyUnit)_unitsComboBox.getSelectedItem();
                    
                    CenterFrequency currentCf = (CenterFrequency)_desiredSettings.getSetting(SettingKey.CENTER_FREQUENCY);
                    Span currentSpan = (Span)_desiredSettings.getSetting(SettingKey.SPAN);
                    FrequencyUnit spanUnits = currentSpan.getFrequencyUnit();
                    
                    /*
                     * Keep the current stop frequency by adjusting both
                     * the CF and the span...
                     */
                    Frequency newStartFrequency = new Frequency(startFreq.doubleValue(), startUnits);
                    // Stop is derived from the desired settings. For example, CF 100 MHz with span
                    // 20 MHz gives stop 110 MHz; typing start 95 MHz then gives span 15 MHz and CF
                    // 102.5 MHz.
                    Frequency currentStopFreq = new Frequency(currentCf.getValueHz() + (currentSpan.getValueHz() / 2.0), FrequencyUnit.HZ);
                    Span newSpan = new Span(currentStopFreq.getValueHz() - newStartFrequency.getValueHz(), FrequencyUnit.HZ);
                    // The span is re-expressed in the unit the old span used, so its unit stays as
                    // before while its value changes.
                    newSpan = new Span(newSpan.getValue(spanUnits), spanUnits);
                    CenterFrequency newCf = new CenterFrequency(newStartFrequency.getValueHz() + (newSpan.getValueHz() / 2.0), FrequencyUnit.HZ);
                    
                    // getValidCf may replace the center using the actual settings and the typed
                    // unit. The span is not recomputed afterwards, so a replaced center shifts
                    // both edges.
                    newCf = CenterFrequencyEditPanel.getValidCf(actualSettings, startUnits, newSpan, newCf);
                    
                    _desiredValue.setValid();
                    
                    // The list holds the new center and span, plus RBW when one is computed.
                    ArrayList settingsList = new ArrayList();
                    settingsList.add(newCf);
                    settingsList.add(newSpan);

                    //We need to recalculate rbw whenever the span changes
                    RbwMode currentRbwMode = (RbwMode)desiredSettings.getSetting(SettingKey.RBW_MODE);
                    Ratio ratio = (Ratio)desiredSettings.getSetting(SettingKey.RATIO);
                    // When getRbw returns null, RBW is left out of the list and keeps its current
                    // value.
                    Rbw newRbw = DecimatorModel.getRbw(currentRbwMode, newSpan, ratio);
                    if (newRbw != null) {
                        settingsList.add(newRbw);
                    }

                    // The Decimator call receives _desiredSettings before the next line writes the
                    // new values into it.
                    _decimator.setSettings(settingsList, _desiredSettings, _sessionId);
                    _desiredSettings.setSettings(settingsList, true);
                    _layeredGridPanel.hideEditLayer();
                }
            }
        });
    }
    
    // ----------------------------------------------------------------------
    // Methods that implement FrequencyEditPanel...
    // ----------------------------------------------------------------------
    @Override
    public void init() {
        CenterFrequency centerFrequency = (CenterFrequency)_desiredSettings.getSetting(SettingKey.CENTER_FREQUENCY);
        Span span = (Span)_desiredSettings.getSetting(SettingKey.SPAN);
        // For example, CF 100 MHz with span 20 MHz gives start 90 MHz.
        double startValueHz = centerFrequency.getValueHz() - (span.getValueHz() / 2.0);
        Frequency startFrequency = new Frequency(startValueHz, FrequencyUnit.HZ);
        // Converting to the center frequency's unit makes the entry text and the selected unit
        // agree.
        startFrequency = new Frequency(startFrequency.getValue(centerFrequency.getFrequencyUnit()), centerFrequency.getFrequencyUnit());
        _desiredValue.setText(startFrequency.toValueString(centerFrequency.getFrequencyUnit()));
        _unitsComboBox.setSelectedItem(centerFrequency.getFrequencyUnit());
        
        CenterFrequency actualCf = (CenterFrequency)_actualSettings.getSetting(SettingKey.CENTER_FREQUENCY);
        // The span and the CF both come from the actual settings.
        Span actualSpan = (Span)_actualSettings.getSetting(SettingKey.SPAN);
        // The actual start uses the actual center and span, so it can differ from the desired
        // start shown in the entry.
        double actualStartValueHz = actualCf.getValueHz() - (actualSpan.getValueHz() / 2.0);
        Frequency actualStartFrequency = new Frequency(actualStartValueHz, FrequencyUnit.HZ);
        actualStartFrequency = new Frequency(actualStartFrequency.getValue(actualCf.getFrequencyUnit()), actualCf.getFrequencyUnit());
        // The actual value text and its unit label both use the desired center frequency's unit,
        // so it reads in the same unit as the entry.
        _actualValue.setText(actualStartFrequency.toValueString(centerFrequency.getFrequencyUnit()));
        _actualUnits.setText(centerFrequency.getFrequencyUnit().toString());
    }
}
