/*
 * Edit panel for the reference level, entered as a number in dBm. init fills both the desired and
 * actual fields from the desired settings. Pressing OK builds a ReferenceLevel from the typed
 * number, stores it in both the desired and the actual Settings, and closes the edit layer; unlike
 * the bandwidth panels, it makes no call on the decimator.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.UnitEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ReferenceLevelEditPanel extends UnitEditPanel
{
    private static final long serialVersionUID = -4961214957501506490L;

    public ReferenceLevelEditPanel(String name, LayeredGridPanel layeredGridPanel, Decimator decimator,
            Settings desiredSettings, Settings actualSettings, SessionId sessionId)
    {
        super(name, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);

        // configure possible units for the combo box.
        this._unitsComboBox.addItem("dBm");
        // dBm is the only unit added, so index 0 selects it.
        this._unitsComboBox.setSelectedIndex(0);
        this._okButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    Double desiredDouble = _desiredValue.getDouble();

                    // On a null value nothing is stored and the edit layer stays open.
                    if (desiredDouble != null)
                    {
                        ReferenceLevel referenceLevel = new ReferenceLevel(desiredDouble.doubleValue());
                        _desiredSettings.setSetting(referenceLevel, true);
                        _actualSettings.setSetting(referenceLevel, true);

                        _layeredGridPanel.hideEditLayer();
                    }
                }
            });
    }

    public void init()
    {
        ReferenceLevel referenceLevel = (ReferenceLevel) this._desiredSettings.getSetting(SettingKey.REF_LEVEL);
        // Both fields show the desired value, since the actual settings are not read here.
        this._desiredValue.setText(String.valueOf(referenceLevel.getValue()));
        this._actualValue.setText(String.valueOf(referenceLevel.getValue()));
        this._actualUnits.setText("dBm");
    }
}
