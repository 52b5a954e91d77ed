/*
 * Lets the user choose one of two color schemes from a combo box and stores the choice in the
 * desired settings. init selects the value already held in the desired settings, and commit writes
 * the selected entry back. The commit listener is detached while init sets the selection.
 */
package com.pellevex.decimator.view.menu.system;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class ColorSchemeEditPanel extends ComboBoxEditPanel
{
	private static final long serialVersionUID = 8835912059751234106L;

	public ColorSchemeEditPanel (String titleText,
			  					 Decimator decimator, 
			  					 Settings actualSettings, 
			  					 Settings desiredSettings,
			  					 SessionId sessionId)
	{
		super (titleText, decimator, actualSettings, desiredSettings, sessionId);
		_desiredCombobox.addItem(ColorScheme.NORMAL);
		_desiredCombobox.addItem(ColorScheme.PRINT);
	}

	@Override
	public void init()
	{
		ColorScheme colorScheme = (ColorScheme) _desiredSettings.getSetting(SettingKey.COLOR_SCHEME);
		this.removeCommitActionListener();
		// A programmatic selection fires combo box action events, so the commit listener is
		// removed around this call. This keeps loading the stored value from being handled as a
		// user choice.
		_desiredCombobox.setSelectedItem(colorScheme);
		this.addCommitActionListener();
	}

	@Override
	public void commit()
	{
		ColorScheme colorScheme = (ColorScheme) _desiredCombobox.getSelectedItem();
		// Only the desired settings change here; unlike the reference select panel, nothing is
		// sent to the decimator.
		_desiredSettings.setSetting (colorScheme, true);
	}
}
