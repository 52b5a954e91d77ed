/*
 * Repaints the eight saved-state menu buttons from the overview state model. Each button gets the
 * stored name as its value text and, when settings are stored, a gear icon plus a tooltip listing
 * them. Buttons are found through OverviewMenuListBuilder's state keys, and the index for each is
 * the matching OverviewMode value, as in the builder.
 */
package com.pellevex.decimator.view.menu.overview;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

import javax.swing.ImageIcon;

public class OverviewMenuReloader implements MenuReloader
{
	@Override
	public void reload(MenuModel menuModel, DecimatorModel decimatorModel)
	{
		this.updateButton(menuModel, decimatorModel, OverviewMode.ON_1.getValue(), OverviewMenuListBuilder.OVERVIEW_STATE_1);
		this.updateButton(menuModel, decimatorModel, OverviewMode.ON_2.getValue(), OverviewMenuListBuilder.OVERVIEW_STATE_2);
		this.updateButton(menuModel, decimatorModel, OverviewMode.ON_3.getValue(), OverviewMenuListBuilder.OVERVIEW_STATE_3);
		this.updateButton(menuModel, decimatorModel, OverviewMode.ON_4.getValue(), OverviewMenuListBuilder.OVERVIEW_STATE_4);
		this.updateButton(menuModel, decimatorModel, OverviewMode.ON_5.getValue(), OverviewMenuListBuilder.OVERVIEW_STATE_5);
		this.updateButton(menuModel, decimatorModel, OverviewMode.ON_6.getValue(), OverviewMenuListBuilder.OVERVIEW_STATE_6);
		this.updateButton(menuModel, decimatorModel, OverviewMode.ON_7.getValue(), OverviewMenuListBuilder.OVERVIEW_STATE_7);
		this.updateButton(menuModel, decimatorModel, OverviewMode.ON_8.getValue(), OverviewMenuListBuilder.OVERVIEW_STATE_8);
	}
	
	private void updateButton(MenuModel menuModel, DecimatorModel decimatorModel, int index, MenuKey key)
	{
		Settings settings = decimatorModel.getOverviewStateModel().getSettings(index);
		String name = decimatorModel.getOverviewStateModel().getStateName(index);
		// The cast holds because the builder registers every state key with a
		// DesiredMenuItemButton.
		DesiredMenuItemButton desiredMenuItemButton = (DesiredMenuItemButton)menuModel.getMenuItemButton(key);
		
		// A missing name shows as empty text rather than leaving a previous name in place.
		if (name != null)
			desiredMenuItemButton.setDesiredValueText(name);
		else
			desiredMenuItemButton.setDesiredValueText("");
		
		// Only null counts as no state here; a stored settings object with no entries still gets
		// the icon and a tooltip.
		if (settings == null)
		{
			desiredMenuItemButton.setIcon(null);
			desiredMenuItemButton.setToolTipText(null);
		}
		else
		{
			// Same icon resource as a capture in OverviewStateEditPanel, so a reload and a fresh
			// capture look alike.
			desiredMenuItemButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/document_gear.png")));
			desiredMenuItemButton.setToolTipText(settings.toHtmlTable());
		}
	}
}
