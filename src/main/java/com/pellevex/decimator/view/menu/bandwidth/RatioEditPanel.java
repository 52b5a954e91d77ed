/*
 * Edit panel for the span-to-RBW ratio. Pressing OK turns the typed number into a positive Ratio
 * and asks DecimatorModel.getRbw for the RBW implied by the current RBW mode, the span and the new
 * ratio. It then sends the ratio, plus that RBW when one is returned, as one batch to the
 * decimator and then into the desired settings. init shows the desired ratio in both fields.
 */
package com.pellevex.decimator.view.menu.bandwidth;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Ratio;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.EditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class RatioEditPanel extends EditPanel
{

    private static final long serialVersionUID = -7220784135825453878L;

    public RatioEditPanel(String name, LayeredGridPanel layeredGridPanel, Decimator decimator, Settings desiredSettings,
            Settings actualSettings, SessionId sessionId)
    {
        super(name, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);

        this._okButton.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    Double desiredDouble = _desiredValue.getDouble();

                    if (desiredDouble != null)
                    {
                        _desiredValue.setValid();
                        // Rounding then clamping keeps the ratio at least 1: 2.6 gives 3, 0.4
                        // rounds to 0 and becomes 1, and -3 becomes 1.
                        int desiredInt = (int) Math.round(desiredDouble.doubleValue());
                        desiredInt = (desiredInt <= 0) ? 1 : desiredInt;
                        Ratio ratioSetting = new Ratio(desiredInt);

                        List settings = new ArrayList<>();
                        settings.add(ratioSetting);

                        // The RBW is computed from the new ratio rather than the stored one, so it
                        // matches the ratio sent with it; a null result leaves the RBW out of the
                        // batch.
                        Rbw rbw = DecimatorModel.getRbw((RbwMode) _desiredSettings.getSetting(SettingKey.RBW_MODE),
                                (Span) _desiredSettings.getSetting(SettingKey.SPAN), ratioSetting);

                        if (rbw != null)
                        {
                            settings.add(rbw);
                        }

                        // The same list goes to the decimator first and then into the desired
                        // settings, so both receive ratio and RBW in one update.
                        _decimator.setSettings(settings, _desiredSettings, _sessionId);
                        _desiredSettings.setSettings(settings, true);
                        _layeredGridPanel.hideEditLayer();
                    }
                }
            });
    }

    public void init()
    {
        Ratio ratio = (Ratio) this._desiredSettings.getSetting(SettingKey.RATIO);
        this._desiredValue.setText(String.valueOf(ratio.getValue()));
        this._actualValue.setText(String.valueOf(ratio.getValue()));
    }
}
