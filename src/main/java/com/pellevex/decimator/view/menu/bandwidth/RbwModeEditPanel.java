package com.pellevex.decimator.view.menu.bandwidth;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Ratio;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

import java.util.ArrayList;
import java.util.List;

/***
 * ComboBox Edit panel for setting Rbw Mode.
 */
public class RbwModeEditPanel extends ComboBoxEditPanel{
    private static final long serialVersionUID = 6958743252153551632L;

    /***
     * Constructor for setting up the Combobox panel. The decimator object is there so Edit panel
     * can send the setting commands to it.
     * @param title to display.
     * @param decimator object that controls the settings and waveforms.
     * @param actualSettings settings provide the panel with the actual hardware settings.
     * @param desiredSettings settings are what the panel info is displaying.
     * @param sessionId sessionId of where the event originated. This is a unique instance associated with
     * a GridCell and is different than the Hardware sessionId.
     */
    public RbwModeEditPanel(String title, Decimator decimator,
                            Settings actualSettings, Settings desiredSettings, SessionId sessionId) {
        super(title, decimator, actualSettings, desiredSettings, sessionId);
        // Hard code the available list items since there are very limited options.
        _desiredCombobox.addItem(RbwMode.AUTO);
        // The combo box is filled once here; init only changes the selection.
        _desiredCombobox.addItem(RbwMode.MANUAL);
    }

    @Override
    public void init() {
        // Get the current RbwMode setting object.
        RbwMode rbwMode = (RbwMode) _desiredSettings.getSetting(SettingKey.RBW_MODE);
        // Remove the actionListener so it won't generate message to decimator when updated.
        removeCommitActionListener();
        // Set the combobox to this setting object.
        _desiredCombobox.setSelectedItem(rbwMode);
        // Add the listener back.
        addCommitActionListener();
    }

    /***
     * Implements method to create a new list of settings and send it
     * to the Decimator controller to be set.
     */
    @Override
    public void commit() {
        // Create a new setting object and set it with the current value of the the combo box selector.
        RbwMode newRbwMode = (RbwMode)_desiredCombobox.getSelectedItem();
        // Compute the Rbw that goes with the new mode, if any.
        Rbw newRbw = DecimatorModel.getRbw(newRbwMode,
                (Span)_desiredSettings.getSetting(SettingKey.SPAN),
                (Ratio)_desiredSettings.getSetting(SettingKey.RATIO));

        // If a new Rbw was computed, it will send the Rbw object too.
        // Put it in a setting object array list since that's what the controller method expects.
        if (newRbw!=null) {
            // Create a new list of settings.
            List<Setting> newSettings = new ArrayList<Setting>();
            // Add the RbwMode and Rbw object to the list.
            newSettings.add(newRbwMode);
            // Mode and RBW go together in one call, so the hardware never runs the new mode with a
            // stale bandwidth.
            newSettings.add(newRbw);
            // Pass the setting command off to the controller.
            _decimator.setSettings(newSettings, _desiredSettings, _sessionId);
            // Update model
            _desiredSettings.setSettings(newSettings, true);
        } else {
            // Only update the model with the RbwMode.
            _desiredSettings.setSetting(newRbwMode, true);
        }
    }
}
