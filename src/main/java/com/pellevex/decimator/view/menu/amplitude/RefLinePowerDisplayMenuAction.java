/*
 * Menu action for a reference line with a power level. If the line is hidden, it shows the line,
 * moves its power onto the screen if needed, notifies the model, and then runs the base display
 * action.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.refline.RefLinePowerCfg;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.view.menu.DisplayMenuAction;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;

public class RefLinePowerDisplayMenuAction extends DisplayMenuAction {
   
   private static final long serialVersionUID = 4922223676433438190L;
   
   private DecimatorModel _decimatorModel=null;
   private RefLinePowerCfg  _refLinePowerCfg;
   
   public RefLinePowerDisplayMenuAction( DecimatorPanel decimatorPanel,
                                         MenuKey editMenuKeyRef,
                                         DecimatorModel decimatorModel,
                                         RefLinePowerCfg refLinePowerCfg ) {
      super(decimatorPanel, editMenuKeyRef);
      _decimatorModel = decimatorModel;
      _refLinePowerCfg = refLinePowerCfg;
   }
   
   /**
    * The order of steps matters: visibility is set to SHOW first, because ensureLinePowerIsInView
    * does nothing for a line that is not shown.
    */
   public void actionPerformed(ActionEvent e) {
      if (_refLinePowerCfg.getVisible() == TraceVisibility.HIDE) {
         _refLinePowerCfg.setVisible(TraceVisibility.SHOW);
         // A power level outside the visible amplitude span is replaced by the line's default
         // position, so the line that was just shown appears on screen.
         RefLinePowerVisibilityEditPanel.ensureLinePowerIsInView(_refLinePowerCfg,_decimatorModel);
         _decimatorModel.fireTraceChanged();
      }
      super.actionPerformed(e);
   }
}
