/*
 * Lets the user choose the reference source from three fixed combo box entries. init selects the
 * value held in the desired settings, with the commit listener detached so the load is not
 * committed. commit sends the choice to the decimator and then records it in the desired settings.
 */
package com.pellevex.decimator.view.menu.system;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class ReferenceSelectEditPanel extends ComboBoxEditPanel
{	
	private static final long serialVersionUID = 6958743252153551632L;

	public ReferenceSelectEditPanel (String titleText,
			  					     Decimator decimator, 
			  					     Settings actualSettings, 
			  					     Settings desiredSettings,
			  					     SessionId sessionId)
	{
		super (titleText, decimator, actualSettings, desiredSettings, sessionId);
		
		_desiredCombobox.addItem (ReferenceSelect.EXTERNAL);
		_desiredCombobox.addItem (ReferenceSelect.INTERNAL);
		_desiredCombobox.addItem (ReferenceSelect.AUTO);
	}

	@Override
	public void init()
	{
		ReferenceSelect referenceSelect = (ReferenceSelect) _desiredSettings.getSetting(SettingKey.REFERENCE_SELECT);
		this.removeCommitActionListener();
		_desiredCombobox.setSelectedItem(referenceSelect);
		this.addCommitActionListener();
	}

	@Override
	public void commit()
	{
		ReferenceSelect referenceSelect = (ReferenceSelect) _desiredCombobox.getSelectedItem();
		// The decimator is called before the desired settings are updated, so at this call they
		// still hold the previous choice.
		_decimator.setSetting(referenceSelect, _desiredSettings, _sessionId);
		_desiredSettings.setSetting (referenceSelect, true);
	}
}
