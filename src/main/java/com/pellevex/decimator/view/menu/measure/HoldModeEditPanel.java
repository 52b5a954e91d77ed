package com.pellevex.decimator.view.menu.measure;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

/**
 * Edit panel for the hold mode; a commit updates both the desired and the actual settings.
 */
public class HoldModeEditPanel extends ComboBoxEditPanel {
	
	private static final long serialVersionUID = 1565538460983825021L;
	
    /**
     * The constructor.
     * 
     * @param name The string to show for this menu choice.
     * @param decimator The decimator object to use for all communications to the RSA7100.
     * @param desiredSettings Settings holding the desired settings for an RSA7100.
     * @param actualSettings Settings holding the actual settings for an RSA7100.
     * @param sessionId The session ID for this setting session.
     */
	public HoldModeEditPanel(String name, Decimator decimator,
			                 Settings desiredSettings, Settings actualSettings,
			                 SessionId sessionId) {
		super(name, decimator, desiredSettings, actualSettings, sessionId);
		
		// Populate the combobox with the allowed values.
		_desiredCombobox.addItem(HoldMode.NORMAL);
		// The order of these calls sets the order the hold choices are listed.
		_desiredCombobox.addItem(HoldMode.MAX_HOLD);
		_desiredCombobox.addItem(HoldMode.MIN_HOLD);
		_desiredCombobox.addItem(HoldMode.MIN_MAX_ACTIVE);
	}
	
	/**
	 * Initialize the edit panel's GUI with the desired setting for this panel.
	 */
	public void init() {
		Object settingObject = _desiredSettings.getSetting(SettingKey.HOLD_MODE);
		HoldMode holdMode = (HoldMode) settingObject;
		
		// The commit listener is detached around the programmatic selection, so that opening the
		// panel does not resend the current mode.
		removeCommitActionListener();
		_desiredCombobox.setSelectedItem(holdMode);
		addCommitActionListener();
	}
	
	/**
	 * Commit the setting displayed on the edit GUI to the RSA7100.
	 */
	public void commit() {
		HoldMode holdMode = (HoldMode) _desiredCombobox.getSelectedItem();
		_decimator.setSetting(holdMode, _desiredSettings, _sessionId);
		_desiredSettings.setSetting(holdMode, true);
		// The actual settings are updated too, so the menu reflects the new hold mode at once.
		_actualSettings.setSetting(holdMode, true);
	}
	
}
