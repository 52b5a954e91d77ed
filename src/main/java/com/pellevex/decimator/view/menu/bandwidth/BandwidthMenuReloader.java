/*
 * Refreshes two Bandwidth menu buttons from the model's desired settings: the Average button's
 * value text from NUM_AVERAGES and the VBW Mode button's desired text from VBW_MODE. It finds the
 * buttons through the MenuModel using BandwidthMenuListBuilder's keys, so it relies on that
 * builder's create having registered those panels.
 */
package com.pellevex.decimator.view.menu.bandwidth;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.VbwMode;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

public class BandwidthMenuReloader implements MenuReloader
{
    public void reload(MenuModel menuModel, DecimatorModel decimatorModel)
    {
        // NumAverages
        NumAverages numAverages = (NumAverages) decimatorModel.getDesiredSettings().getSetting(
                SettingKey.NUM_AVERAGES);
        MenuItemPanel averagePanel = menuModel.getMenuItemPanel(BandwidthMenuListBuilder.AVERAGE);
        // The cast relies on create building every item with a DesiredActualMenuItemButton.
        DesiredActualMenuItemButton averageButton = (DesiredActualMenuItemButton) averagePanel.getMenuItemButton();
        averageButton.setActualValueText(numAverages.toString());

        // VbwMode
        VbwMode vbwMode = (VbwMode) decimatorModel.getDesiredSettings().getSetting(SettingKey.VBW_MODE);
        MenuItemPanel vbwModePanel = menuModel.getMenuItemPanel(BandwidthMenuListBuilder.VBW_MODE);
        DesiredActualMenuItemButton vbwModeButton = (DesiredActualMenuItemButton) vbwModePanel.getMenuItemButton();
        // Only the desired text of VBW Mode is set here; its actual text is left as it was.
        vbwModeButton.setDesiredValueText(vbwMode.toString());
    }
}
