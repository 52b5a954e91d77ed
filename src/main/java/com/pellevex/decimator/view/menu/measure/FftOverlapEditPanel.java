package com.pellevex.decimator.view.menu.measure;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.FftOverlap;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.EditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Edit panel for the FFT overlap as a typed number; OK stores it locally and never sends it to the
 * RSA7100 through the decimator.
 */
public class FftOverlapEditPanel extends EditPanel {
	
	private static final long serialVersionUID = 4597026306525347755L;
	
    /**
     * The constructor.
     * 
     * @param name The string to show for this menu choice.
     * @param layeredGridPanel The layered grid panel responsible for eventually showing
     *                         or hiding this object.
     * @param decimator The decimator object to use for all communications to the RSA7100.
     * @param desiredSettings Settings holding the desired settings for an RSA7100.
     * @param actualSettings Settings holding the actual settings for an RSA7100.
     * @param sessionId The session ID for this setting session.
     */
	public FftOverlapEditPanel(String name, LayeredGridPanel layeredGridPanel,
			                   Decimator decimator,
			                   Settings desiredSettings, Settings actualSettings,
			                   SessionId sessionId) {
		super(name, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);
		
		_okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// A null result leaves the panel open with nothing stored.
				Double value = _desiredValue.getDouble();
				if (value != null) {
					// Unboxing is safe here because the value was checked for null just above.
					double overlap = value;
					// Clamp the overlap to the range [0.0, 0.99].
					if (overlap < 0.0)
						overlap = 0.0;
					else if (overlap >= 1.0)
						overlap = 0.99;
					
					// Both the desired and the actual settings get the same clamped value, for
					// example an entry of 1.5 becomes 0.99 in both.
					FftOverlap fftOverlap = new FftOverlap(overlap);
					_desiredSettings.setSetting(fftOverlap, true);
					_actualSettings.setSetting(fftOverlap, true);
					_layeredGridPanel.hideEditLayer();
				}
			}
		});
	}
	
	/**
	 * Initialize the edit panel with the value of the desired FFT Overlap setting in the
	 * Settings object.
	 */
	public void init() {
		Object settingObject = _desiredSettings.getSetting(SettingKey.FFT_OVERLAP);
		FftOverlap fftOverlap = (FftOverlap) settingObject;
		// The same stored value fills both fields because this setting has no separate reading
		// from the device.
		_desiredValue.setText(String.valueOf(fftOverlap.getValue()));
		_actualValue.setText(String.valueOf(fftOverlap.getValue()));
	}
	
}
