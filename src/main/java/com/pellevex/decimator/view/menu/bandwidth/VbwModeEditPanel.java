package com.pellevex.decimator.view.menu.bandwidth;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.VbwMode;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

import java.util.ArrayList;
import java.util.List;

public class VbwModeEditPanel extends ComboBoxEditPanel
{
    private static final long serialVersionUID = -6891540684701095256L;

    /**
     * Creates a new VBW mode edit panel.
     * @param title Title of the edit panel.
     */
    public VbwModeEditPanel(String title, Decimator decimator, Settings desiredSettings, Settings actualSettings, SessionId sessionId)
    {
        super(title, decimator, desiredSettings, actualSettings, sessionId);

        // The order of these additions is the order the modes appear in the drop-down.
        _desiredCombobox.addItem(VbwMode.AVERAGES);
        _desiredCombobox.addItem(VbwMode.VBW);
    }

    @Override
    public void init()
    {
        // Get the current desired bandwidth mode and updated the combo box without calling the user updated action listeners
        VbwMode setting = (VbwMode)_desiredSettings.getSetting(SettingKey.VBW_MODE);
        // The listener is removed while the selection is set programmatically, so showing the
        // stored mode does not trigger commit and send it back to the decimator.
        removeCommitActionListener();
        _desiredCombobox.setSelectedItem(setting);
        addCommitActionListener();
    }

    @Override
    public void commit()
    {
        // The selected mode is sent to the decimator and then stored as the desired setting, in
        // that order, using the same one-element list.
        VbwMode vbwMode = (VbwMode)_desiredCombobox.getSelectedItem();
        List dataList = new ArrayList<>();
        dataList.add(vbwMode);

        // Send the new value to the decimator
        _decimator.setSettings(dataList, _desiredSettings, _sessionId);
        _desiredSettings.setSettings(dataList, true);
    }
}
