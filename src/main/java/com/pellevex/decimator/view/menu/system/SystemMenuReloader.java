/*
 * A reload hook for the System menu that does no work, leaving both the menu model and the
 * decimator model untouched.
 */
package com.pellevex.decimator.view.menu.system;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

public class SystemMenuReloader implements MenuReloader
{

   @Override
   public void reload(MenuModel system, DecimatorModel decimatorModel)
   {
   }

}
