/*
 * Refreshes the Cross Pol menu from the model: reload fetches the cross pol switch port button by
 * its key and sets its desired-value text from the model's desired settings.
 */
package com.pellevex.decimator.view.menu.crosspol;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;
import com.pellevex.decimator.view.menu.system.SwitchPortEditPanel;

public class CrossPolMenuReloader implements MenuReloader {

	@Override
	public void reload(MenuModel menuModel, DecimatorModel model) 
	{

		//Desired Cross Pol Switch Port
		DesiredActualMenuItemButton crossPolSwitchPortButton = menuModel.getDesiredActualMenuItemButton(CrossPolMenuListBuilder.CROSS_POL_SWITCH_PORT);					
		// The true flag matches the one the builder passes to this key's SwitchPortEditPanel, so
		// the text is formatted the same way the panel edits it.
		String crossPolDesiredValue = SwitchPortEditPanel.getSwitchPortDisplayText(true, model.getDesiredSettings());
		crossPolSwitchPortButton.setDesiredValueText(crossPolDesiredValue);
	}
	
	
	
}
