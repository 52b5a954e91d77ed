package com.pellevex.decimator.view.ui;

import com.pellevex.decimator.model.settings.Setting;

/**
 * Updates a control when the card reports a new actual value of its setting.
 */
public interface SettingListener {
	/**
	 * Receives the setting whose actual value changed.
	 */
	void settingUpdated(Setting setting);
}
