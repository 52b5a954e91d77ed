/*
 * Supplies the Carrier Monitor menu's reload hook, which does nothing, so reloading leaves the
 * entries create built unchanged.
 */
package com.pellevex.decimator.view.menu.carriermonitor;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

public class CarrierMonitorMenuReloader implements MenuReloader {
    @Override
    public void reload(MenuModel menuModel, DecimatorModel decimatorModel) {
    }
}
