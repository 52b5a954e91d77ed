package com.pellevex.decimator.view.menu.measure;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

/**
 * Edit panel that lets the user switch spectral inversion on or off; it appears on every product.
 */
public class SpectralInversionEditPanel extends ComboBoxEditPanel {
	
	private static final long serialVersionUID = 7429048370015476480L;
	
    /**
     * The constructor.
     * 
     * @param name The string to show for this menu choice.
     * @param decimator The decimator object to use for all communications to the RSA7100.
     * @param desiredSettings Settings holding the desired settings for an RSA7100.
     * @param actualSettings Settings holding the actual settings for an RSA7100.
     * @param sessionId The session ID for this setting session.
     */
	public SpectralInversionEditPanel(String name, Decimator decimator,
			                          Settings desiredSettings, Settings actualSettings,
			                          SessionId sessionId) {
		super(name, decimator, desiredSettings, actualSettings, sessionId);
		
		// Populate the combobox with the allowed values.
		_desiredCombobox.addItem(new SpectralInversion(true));
		// Fresh SpectralInversion objects are added, so init() selects the stored one only if
		// their equality compares the flag.
		_desiredCombobox.addItem(new SpectralInversion(false));
	}
	
	/**
	 * Initialize the edit panel's GUI with the desired setting for this panel.
	 */
	public void init() {
		Object settingObject = _desiredSettings.getSetting(SettingKey.SPECTRAL_INVERSION);
		SpectralInversion spectralInversion = (SpectralInversion) settingObject;
		
		// The commit listener is detached during the programmatic selection, so showing the value
		// does not resend it.
		removeCommitActionListener();
		_desiredCombobox.setSelectedItem(spectralInversion);
		addCommitActionListener();
	}
	
	/**
	 * Commit the setting displayed on the edit GUI to the RSA7100.
	 */
	public void commit() {
		SpectralInversion spectralInversion = (SpectralInversion) _desiredCombobox.getSelectedItem();
		_decimator.setSetting(spectralInversion, _desiredSettings, _sessionId);
		// Only the desired settings are updated here; the actual value is left for later reads.
		_desiredSettings.setSetting(spectralInversion, true);
	}
	
}
