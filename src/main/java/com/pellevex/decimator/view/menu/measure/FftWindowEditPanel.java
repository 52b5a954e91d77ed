package com.pellevex.decimator.view.menu.measure;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

/**
 * Edit panel for the FFT window function; it is built only when the product supports an FFT
 * window.
 */
public class FftWindowEditPanel extends ComboBoxEditPanel {
	
	private static final long serialVersionUID = 7910661909601419907L;
	
    /**
     * The constructor.
     * 
     * @param name The string to show for this menu choice.
     * @param decimator The decimator object to use for all communications to the RSA7100.
     * @param desiredSettings Settings holding the desired settings for an RSA7100.
     * @param actualSettings Settings holding the actual settings for an RSA7100.
     * @param sessionId The session ID for this setting session.
     */
	public FftWindowEditPanel(String name, Decimator decimator,
			                  Settings desiredSettings, Settings actualSettings,
			                  SessionId sessionId) {
		super(name, decimator, desiredSettings, actualSettings, sessionId);
		
		// Populate the combobox with the allowed values.
		_desiredCombobox.addItem(FftWindow.RECTANGULAR);
		// The order of these calls sets the order the window choices are listed.
		_desiredCombobox.addItem(FftWindow.FLATTOP);
		_desiredCombobox.addItem(FftWindow.BLACKMAN_HARRIS);
		_desiredCombobox.addItem(FftWindow.HAMMING);
		_desiredCombobox.addItem(FftWindow.HANNING);
	}
	
	/**
	 * Initialize the edit panel's GUI with the desired setting for this panel.
	 */
	public void init() {
		Object settingObject = _desiredSettings.getSetting(SettingKey.FFT_WINDOW);
		FftWindow fftWindow = (FftWindow) settingObject;
		
		// The commit listener is detached while the stored value is selected, so showing it does
		// not trigger a commit.
		removeCommitActionListener();
		_desiredCombobox.setSelectedItem(fftWindow);
		addCommitActionListener();
	}
	
	/**
	 * Commit the setting displayed on the edit GUI to the RSA7100.
	 */
	public void commit() {
		// The cast relies on the combobox holding only the FftWindow values added in the
		// constructor.
		FftWindow fftWindow = (FftWindow) _desiredCombobox.getSelectedItem();
		_decimator.setSetting(fftWindow, _desiredSettings, _sessionId);
		// Only the desired settings are updated; the actual value comes from later reads.
		_desiredSettings.setSetting(fftWindow, true);
	}
	
}
