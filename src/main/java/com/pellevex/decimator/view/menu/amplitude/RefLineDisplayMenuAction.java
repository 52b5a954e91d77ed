/*
 * Menu action for a reference line without a power setting. If the line is hidden, it first makes
 * the line visible and tells the model that traces changed, then runs the base display action for
 * its menu key.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.refline.RefLineCfg;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.view.menu.DisplayMenuAction;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;

public class RefLineDisplayMenuAction extends DisplayMenuAction {
   
   private static final long serialVersionUID = 4922223676433438190L;
   
   private DecimatorModel _decimatorModel=null;
   private RefLineCfg  _refLineCfg;
   
   public RefLineDisplayMenuAction( DecimatorPanel decimatorPanel,
                                   MenuKey editMenuKeyRef,
                                   DecimatorModel decimatorModel,
                                   RefLineCfg refLineCfg) {
      super(decimatorPanel, editMenuKeyRef);
      _decimatorModel = decimatorModel;
      _refLineCfg = refLineCfg;
   }
   
   /**
    * Opening the line's menu shows a hidden line first, so the user can see the line they are
    * about to edit.
    */
   public void actionPerformed(ActionEvent e) {
      if (_refLineCfg.getVisible() == TraceVisibility.HIDE) {
         _refLineCfg.setVisible(TraceVisibility.SHOW);
         // The trace-changed event is fired only when visibility actually changes. A line that is
         // already shown goes straight to the base action.
         _decimatorModel.fireTraceChanged();
      }
      super.actionPerformed(e);
   }
}
