/*
 * Chooses the drawn thickness of one power reference line from five combo box entries. init
 * selects the line's current thickness. commit writes the chosen thickness straight into the
 * RefLinePowerCfg and fires a trace change so the line is redrawn.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.refline.RefLinePowerCfg;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class RefLinePowerThicknessEditPanel extends ComboBoxEditPanel {

   private static final long serialVersionUID = -3676939494833359067L;

   private DecimatorModel _decimatorModel;
   private RefLinePowerCfg _refLinePowerCfg;
   
   public RefLinePowerThicknessEditPanel(String title,
                                         Decimator cntrlr,
                                         DecimatorModel decimatorModel,
                                         Settings desiredState,
                                         Settings actualState,
                                         SessionId sessionId,
                                         RefLinePowerCfg refLinePowerCfg) {
      
      super(title, cntrlr, desiredState, actualState, sessionId);
      _decimatorModel = decimatorModel;
      _refLinePowerCfg = refLinePowerCfg;
      // These five TraceThickness constants are the only thicknesses this panel offers, from ONE
      // to FIVE.
      _desiredCombobox.addItem( TraceThickness.ONE   );
      _desiredCombobox.addItem( TraceThickness.TWO   );
      _desiredCombobox.addItem( TraceThickness.THREE );
      _desiredCombobox.addItem( TraceThickness.FOUR  );
      _desiredCombobox.addItem( TraceThickness.FIVE  );
   }

   public void init() {
      TraceThickness thickness;
      
      thickness = _refLinePowerCfg.getThickness();
      
      // The current thickness is selected while the commit listener is detached, so that selection
      // stays apart from the commit path.
      removeCommitActionListener();
      
      _desiredCombobox.setSelectedItem(thickness);
      
      addCommitActionListener();
   }
   
   public void commit() {
      TraceThickness thickness = (TraceThickness)_desiredCombobox.getSelectedItem();
      // Only the line's configuration is changed, and the decimator and the settings objects are
      // not used.
      _refLinePowerCfg.setThickness(thickness);
      _decimatorModel.fireTraceChanged();
   }
}
