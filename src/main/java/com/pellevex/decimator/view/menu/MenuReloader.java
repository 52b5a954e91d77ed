/*
 * Callback kept per menu key by MenuModel, handed both models on reload.
 */
package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.model.DecimatorModel;

public interface MenuReloader {

  public void reload(MenuModel menuModel, DecimatorModel decimatorModel);
}
