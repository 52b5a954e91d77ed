/*
 * Edit panel for the number of averages. init shows the desired count in both fields. Pressing OK
 * rounds the typed number, builds a NumAverages through buildValid, sends it to the decimator with
 * the desired settings and session, then records it in the desired settings and closes the edit
 * layer.
 */
package com.pellevex.decimator.view.menu.bandwidth;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.EditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class NumAveragesEditPanel extends EditPanel
{
    private static final long serialVersionUID = -7220784135825453878L;

    public NumAveragesEditPanel(String name, LayeredGridPanel layeredGridPanel, Decimator decimator,
            Settings desiredSettings, Settings actualSettings, SessionId sessionId)
    {
        super(name, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);

        this._okButton.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    Double desiredDouble = _desiredValue.getDouble();

                    // A null value stores nothing and leaves the panel open.
                    if (desiredDouble != null)
                    {
                        // Math.round maps the typed double to the nearest int, rounding halves up:
                        // 7.5 becomes 8 and 7.4 becomes 7; buildValid then produces the setting
                        // from that int.
                        NumAverages averageSetting = NumAverages.buildValid((int) Math.round(desiredDouble
                                .doubleValue()));
                        _decimator.setSetting(averageSetting, _desiredSettings, _sessionId);
                        _desiredSettings.setSetting(averageSetting, true);
                        _layeredGridPanel.hideEditLayer();
                    }
                }
            });
    }

    public void init()
    {
        NumAverages average = (NumAverages) this._desiredSettings.getSetting(SettingKey.NUM_AVERAGES);
        this._desiredValue.setText(String.valueOf(average.getValue()));
        this._actualValue.setText(String.valueOf(average.getValue()));
    }
}
