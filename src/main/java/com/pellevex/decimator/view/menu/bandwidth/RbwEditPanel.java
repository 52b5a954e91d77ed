package com.pellevex.decimator.view.menu.bandwidth;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/***
 * ComboBox Edit panel for setting Rbw.
 */
public class RbwEditPanel extends ComboBoxEditPanel implements RbwEditInterface {
    private static final long serialVersionUID = 6851932735984044012L;

    private Rbw _rbw = new Rbw();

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
    public RbwEditPanel(String title, Decimator decimator, Settings actualSettings, Settings desiredSettings, SessionId sessionId) {
        super(title, decimator, actualSettings, desiredSettings, sessionId);
    }


    @Override
    public void init() {
        // Get the current Rbw state setting object.
        Rbw rbw = null;
        // The hardware value is preferred; the desired value is used only when no actual RBW is
        // known.
        Setting rbwSetting = _actualSettings.getSetting(SettingKey.RBW);
        if (rbwSetting != null) {
            rbw = (Rbw) rbwSetting;
        } else {
            rbw = (Rbw) _desiredSettings.getSetting(SettingKey.RBW);
        }

        setRbw(rbw);
    }

    /**
     * Called when the current rbw value is changed elsewhere.
     */
    @Override
    public void setRbw(Rbw rbw) {

        // If the rbw value has changed, do a reload.
        if (rbw != null) {
            // Only reload the combo box is the rbw object actually changed.
            if(!_rbw.allEquals(rbw)) {
                // A copy is stored so later changes to the caller's object can't make the
                // allEquals check skip a needed reload.
                _rbw = new Rbw(rbw);

                reloadCombobox();
            }
        }
    }

    /**
     * Rebuilds the combo box entries from the rbw values available for the current rbw.
     */
    private void reloadCombobox() {
        // The commit listener stays off while the model is replaced and re-selected, so rebuilding
        // the list never sends a setting to the controller.
        removeCommitActionListener();
        // First clear the combobox and build and add the entries.
        // Must remove item listener before we change the combobox or the commit action gets
        // Activated with a null value.
        DefaultComboBoxModel<Setting> model = new DefaultComboBoxModel<Setting>();

        // The model has changed to get the default data items if any and preselect the saved list item if any.
        if(_rbw != null) {
            // The entries offered depend on the current RBW object; they are sorted and copied so
            // the combo box owns its own instances.
            ArrayList<Rbw> rbwList = _rbw.getAvailableRbwList();
            Collections.sort(rbwList);
            for (Rbw rbw : rbwList) {
                model.addElement(new Rbw(rbw));
            }
        }
        // Set the combobox model.
        _desiredCombobox.setModel(model);
        // Select the list item as long as we have a valid setting object
        if(_rbw != null) {
            // Set the combobox to this setting object.
            _desiredCombobox.setSelectedItem(_rbw);
        }
        addCommitActionListener();
    }

    /***
     * Implements method to create a new list of settings and send it
     * to the Decimator controller to be set.
     */
    @Override
    public void commit() {
        // Create a new setting object and set it with the current value of the the combo box selector.
        Rbw newRbw = (Rbw)_desiredCombobox.getSelectedItem();
        // Put it in a setting object array list since that's what the controller method expects.
        List<Setting> settings = new ArrayList<Setting>();
        // Add the setting object to the list.
        settings.add((Setting)newRbw);
        // Pass the setting command off to the controller.
        _decimator.setSettings(settings, _desiredSettings, _sessionId);
        // Update model
         _desiredSettings.setSetting((Setting) newRbw, true);
    }
}
