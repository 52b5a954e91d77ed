package com.pellevex.decimator.view.menu.measure;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

/**
 * Edit panel for the detector mode, offering normal and peak; a commit updates only the desired
 * settings.
 */
public class DetectorModeEditPanel extends ComboBoxEditPanel {
	
	private static final long serialVersionUID = 4767530227775485380L;
	
    /**
     * The constructor.
     * 
     * @param name The string to show for this menu choice.
     * @param decimator The decimator object to use for all communications to the RSA7100.
     * @param desiredSettings Settings holding the desired settings for an RSA7100.
     * @param actualSettings Settings holding the actual settings for an RSA7100.
     * @param sessionId The session ID for this setting session.
     */
	public DetectorModeEditPanel(String name, Decimator decimator,
			                     Settings desiredSettings, Settings actualSettings,
			                     SessionId sessionId) {
		super(name, decimator, desiredSettings, actualSettings, sessionId);
		
		// Populate the combobox with the allowed values.
		_desiredCombobox.addItem(DetectorMode.NORMAL);
		_desiredCombobox.addItem(DetectorMode.PEAK);
	}
	
	/**
	 * Initialize the edit panel's GUI with the desired setting for this panel.
	 */
	public void init() {
		// This panel is built only when the product supports a detector, so the desired settings
		// are expected to hold this key then.
		Object settingObject = _desiredSettings.getSetting(SettingKey.DETECTOR_MODE);
		DetectorMode detectorMode = (DetectorMode) settingObject;
		
		// The commit listener is detached while the stored value is shown, so that setting the
		// selection does not trigger a commit.
		removeCommitActionListener();
		_desiredCombobox.setSelectedItem(detectorMode);
		addCommitActionListener();
	}
	
	/**
	 * Commit the setting displayed on the edit GUI to the RSA7100.
	 */
	public void commit() {
		DetectorMode detectorMode = (DetectorMode) _desiredCombobox.getSelectedItem();
		_decimator.setSetting(detectorMode, _desiredSettings, _sessionId);
		// Only the desired settings are updated; the actual settings are left for the next read
		// from the device.
		_desiredSettings.setSetting(detectorMode, true);
	}
	
}
