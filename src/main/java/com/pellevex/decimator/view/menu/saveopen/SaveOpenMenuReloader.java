/*
 * Gives the Save / Open menu a reloader whose reload does nothing, so reloading leaves these items
 * unchanged.
 */
package com.pellevex.decimator.view.menu.saveopen;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

public class SaveOpenMenuReloader implements MenuReloader
{
    @Override
    public void reload(MenuModel menuModel, DecimatorModel decimatorModel)
    {
    }
}
