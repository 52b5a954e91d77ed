/*
 * Supplies the Report menu's reloader, whose reload does nothing, so no menu state is refreshed
 * from the model.
 */
package com.pellevex.decimator.view.menu.report;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

public class ReportMenuReloader implements MenuReloader
{
    public void reload( MenuModel menuModel,
        DecimatorModel model )
    {
    }
}
