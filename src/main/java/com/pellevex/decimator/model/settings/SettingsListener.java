/*
 * Callback interface through which a list of settings is handed to a listener.
 */
package com.pellevex.decimator.model.settings;

import java.util.List;

public interface SettingsListener
{
  public void settingsChanged(final List<Setting> settings);
}
