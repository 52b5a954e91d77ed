/*
 * Edits the session name as free text, working only with the desired value. The OK handler wraps
 * the typed text in a SessionName, stores it in the desired settings and hides the edit layer.
 * init copies the stored name into the field so the user edits the current value.
 */
package com.pellevex.decimator.view.menu.system;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.SessionName;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.EditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SessionNameEditPanel extends EditPanel
{
	private static final long serialVersionUID = 1L;

	public SessionNameEditPanel (String titleText,
								 DecimatorPanel decimatorPanel, 
								 final LayeredGridPanel layeredGridPanel,
								 Decimator decimator, 
								 DecimatorModel decimatorModel,
								 Settings actualSettings, 
								 Settings desiredSettings,
								 SessionId sessionId)
	{
		super (titleText, layeredGridPanel, decimator, actualSettings, desiredSettings, sessionId);
		// No actual-value row is kept, so this panel shows and edits only the desired name.
		removeActuals();

		_okButton.addActionListener (new ActionListener()
		{
			@Override
			public void actionPerformed (ActionEvent event)
			{
				// The text is taken as typed; this handler does no trimming or checking.
				String newSessionName = _desiredValue.getText();
				SessionName sessionName = new SessionName (newSessionName);
				_desiredSettings.setSetting (sessionName, true);
				_layeredGridPanel.hideEditLayer();
			}
		});
	}


	public void init()
	{
		SessionName sessionName = (SessionName) _desiredSettings.getSetting(SettingKey.SESSION_NAME);
		_desiredValue.setText (String.valueOf (sessionName.getValue()));
	}
}
