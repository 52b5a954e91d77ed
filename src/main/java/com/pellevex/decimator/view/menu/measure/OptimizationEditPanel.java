package com.pellevex.decimator.view.menu.measure;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.Optimization;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

/**
 * Edit panel that lets the user switch optimization on or off; it is built only when the product
 * supports it.
 */
public class OptimizationEditPanel extends ComboBoxEditPanel {
	
	private static final long serialVersionUID = -6732699104388991944L;
	
    /**
     * The constructor.
     * 
     * @param name The string to show for this menu choice.
     * @param decimator The decimator object to use for all communications to the RSA7100.
     * @param desiredSettings Settings holding the desired settings for an RSA7100.
     * @param actualSettings Settings holding the actual settings for an RSA7100.
     * @param sessionId The session ID for this setting session.
     */
	public OptimizationEditPanel(String name, Decimator decimator,
			                     Settings desiredSettings, Settings actualSettings,
			                     SessionId sessionId) {
		super(name, decimator, desiredSettings, actualSettings, sessionId);
		
		// Populate the combobox with the allowed values.
		_desiredCombobox.addItem(new Optimization(true));
		// New Optimization objects are added here, so init() can select the stored value only if
		// Optimization equality compares the flag.
		_desiredCombobox.addItem(new Optimization(false));
	}
	
	/**
	 * Initialize the edit panel's GUI with the desired setting for this panel.
	 */
	public void init() {
		Object settingObject = _desiredSettings.getSetting(SettingKey.OPTIMIZATION);
		Optimization optimization = (Optimization) settingObject;
		
		// The commit listener is detached while the stored value is shown, so opening the panel
		// does not cause a commit.
		removeCommitActionListener();
		_desiredCombobox.setSelectedItem(optimization);
		addCommitActionListener();
	}
	
	/**
	 * Commit the setting displayed on the edit GUI to the RSA7100.
	 */
	public void commit() {
		Optimization optimization = (Optimization) _desiredCombobox.getSelectedItem();
		_decimator.setSetting(optimization, _desiredSettings, _sessionId);
		// Only the desired settings are updated; the actual value is left for later reads.
		_desiredSettings.setSetting(optimization, true);
	}
	
}
