/*
 * Shows or hides one power reference line from a SHOW/HIDE combo box. commit stores the chosen
 * visibility, moves the line back on screen if needed, then fires a trace change. The static
 * helper ensureLinePowerIsInView is also called by RefLinePowerDisplayMenuAction. It works out the
 * visible amplitude span from the desired reference level and dB per division, and moves a shown
 * line that falls outside it.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.refline.RefLinePowerCfg;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class RefLinePowerVisibilityEditPanel extends ComboBoxEditPanel {
   
   private static final long serialVersionUID = 8013892582271249362L;
   
   private DecimatorModel _decimatorModel;
   private RefLinePowerCfg _refLinePowerCfg;
   
   public RefLinePowerVisibilityEditPanel(String title,
                                          Decimator decimator,
                                          DecimatorModel decimatorModel,
                                          Settings desiredSettings,
                                          Settings actualSettings,
                                          SessionId sessionId,
                                          RefLinePowerCfg refLinePowerCfg) {
      
      super(title, decimator, desiredSettings, actualSettings, sessionId);
      _decimatorModel = decimatorModel;
      _refLinePowerCfg = refLinePowerCfg;
      _desiredCombobox.addItem( TraceVisibility.SHOW );
      _desiredCombobox.addItem( TraceVisibility.HIDE );
   }
   
   public void init() {
      TraceVisibility vis;
      
      vis = _refLinePowerCfg.getVisible();
      
      // The current visibility is selected while the commit listener is detached, so that
      // selection stays apart from the commit path.
      removeCommitActionListener();
      
      _desiredCombobox.setSelectedItem(vis);
      
      addCommitActionListener();
   }
   
   public void commit() {
      TraceVisibility vis;
      
      vis = (TraceVisibility)_desiredCombobox.getSelectedItem();
      _refLinePowerCfg.setVisible(vis);
      // The check runs after the new visibility is stored, because it acts only on a line that is
      // SHOW.
      ensureLinePowerIsInView(_refLinePowerCfg,_decimatorModel);
      _decimatorModel.fireTraceChanged();
      
   }
   
   /**
    * Does nothing for a hidden line. For a shown line it keeps the power if it lies within
    * [bottom, reference level], and otherwise moves it to a fixed fraction of the span below the
    * reference level.
    */
   public static void ensureLinePowerIsInView( RefLinePowerCfg refLinePowerCfg,
                                               DecimatorModel decimatorModel ) {
      if (refLinePowerCfg.getVisible() == TraceVisibility.SHOW) {
         double power         = refLinePowerCfg.getPower().getValue();
         // The span comes from the desired settings, not the actual ones, so it follows what the
         // user last asked for.
         ReferenceLevel refLevel = (ReferenceLevel)decimatorModel.getDesiredSettings().getSetting(SettingKey.REF_LEVEL);
         DbPerDiv dbPerDiv       = (DbPerDiv)decimatorModel.getDesiredSettings().getSetting(SettingKey.DB_PER_DIV);
         double refLevelValue = refLevel.getValue();
         // The screen is taken as ten divisions tall. Example: reference level 0 dBm at 10 dB per
         // division gives a bottom of -100 dBm.
         double bottomOfScreen = refLevelValue - 10.0*dbPerDiv.getValue();
         // Both ends count as inside. With the example span, -100 and 0 are kept, while 5 or -101
         // are moved.
         if ((power > refLevelValue) || (power < bottomOfScreen)) {
            double defaultPctOfAmplitude = refLinePowerCfg.getDefaultPctOfAmplitude();
            // Example: reference level 0 dBm, 10 dB per division and a default fraction of 0.5
            // give 0 - 0.5*10*10 = -50 dBm.
            refLinePowerCfg.setPower(new Power(refLevelValue - defaultPctOfAmplitude*10.0*dbPerDiv.getValue()));
         }
      }
   }
}
