package com.pellevex.decimator.view.menu.measure;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

/**
 * Edit panel for the capture mode, offering continuous, single and stopped; a commit updates both
 * the desired and the actual settings.
 */
public class CaptureModeEditPanel extends ComboBoxEditPanel {
	
	private static final long serialVersionUID = -3832921769997553763L;
	
    /**
     * The constructor.
     * 
     * @param name The string to show for this menu choice.
     * @param decimator The decimator object to use for all communications to the RSA7100.
     * @param desiredSettings Settings holding the desired settings for an RSA7100.
     * @param actualSettings Settings holding the actual settings for an RSA7100.
     * @param sessionId The session ID for this setting session.
     */
	public CaptureModeEditPanel(String name, Decimator decimator,
			                    Settings desiredSettings, Settings actualSettings,
			                    SessionId sessionId) {
		super(name, decimator, desiredSettings, actualSettings, sessionId);
		
		// Populate the combobox with the allowed values.
		_desiredCombobox.addItem(CaptureMode.CONTINUOUS);
		// The order of these calls sets the order the choices appear in the combobox.
		_desiredCombobox.addItem(CaptureMode.SINGLE);
		_desiredCombobox.addItem(CaptureMode.STOPPED);
	}
	
	/**
	 * Initialize the edit panel's GUI with the desired setting for this panel.
	 */
	public void init() {
		Object settingObject = _desiredSettings.getSetting(SettingKey.CAPTURE_MODE);
		CaptureMode captureMode = (CaptureMode) settingObject;
		
		// The commit listener is detached while the selection is set programmatically, so that
		// showing the current value does not send it back to the RSA7100 as a commit.
		removeCommitActionListener();
		_desiredCombobox.setSelectedItem(captureMode);
		addCommitActionListener();
	}
	
	/**
	 * Commit the setting displayed on the edit GUI to the RSA7100.
	 */
	public void commit() {
		// The cast relies on the combobox holding only the CaptureMode values added in the
		// constructor.
		CaptureMode captureMode = (CaptureMode) _desiredCombobox.getSelectedItem();
		_decimator.setSetting(captureMode, _desiredSettings, _sessionId);
		_desiredSettings.setSetting(captureMode, true);
		// The actual settings are updated here as well, so the menu shows the new mode at once.
		_actualSettings.setSetting(captureMode, true);
	}
	
}
