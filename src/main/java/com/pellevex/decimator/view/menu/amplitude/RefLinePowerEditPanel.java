/*
 * Edits the power level of one reference line, shown in dBm. init fills the desired field from the
 * line's configuration and hides the actual-value widgets. The OK handler stores the entered
 * number as the line's power, closes the edit layer and tells the model that traces changed. The
 * settings objects go only to the base panel, and the value goes straight into the
 * RefLinePowerCfg.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.refline.RefLinePowerCfg;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.UnitEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RefLinePowerEditPanel extends UnitEditPanel {

   private static final long serialVersionUID = -2182237247674886054L;
   
   private RefLinePowerCfg _refLinePowerCfg;
   private DecimatorModel _decimatorModel;

   public RefLinePowerEditPanel(String title,
                                LayeredGridPanel layeredGridPanel,
                                Decimator decimator,
                                Settings desiredSettings,
                                Settings actualSettings,
                                RefLinePowerCfg refLinePowerCfg,
                                DecimatorModel decimatorModel,
                                SessionId sessionId) {
      
      super(title, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);
      
      _unitsComboBox.addItem("dBm");
      _unitsComboBox.setSelectedIndex(0);
      // The configuration object is held by reference, so the OK handler changes the same
      // RefLinePowerCfg that the model and the other panels read.
      _refLinePowerCfg = refLinePowerCfg;
      _decimatorModel = decimatorModel;
      _okButton.addActionListener( new ActionListener() {
         
         public void actionPerformed(ActionEvent e) {
            Power refLinePower;
            Double dblValue = _desiredValue.getDouble();
            // A null value does nothing, so the panel stays open with the line unchanged. There is
            // no range check, so any number, including one off screen, is accepted.
            if (dblValue != null) {
               refLinePower = new Power(dblValue);
               // setValid is called before the power is stored, so the desired field is marked
               // valid once a number has been read.
               _desiredValue.setValid();
               _refLinePowerCfg.setPower(refLinePower);
               _layeredGridPanel.hideEditLayer();
               // The trace-changed event is fired after the power has been set, so listeners see
               // the new value.
               _decimatorModel.fireTraceChanged();
            }
         }
      });
   }

   public void init() {
      Power refLinePower;
      
      refLinePower = _refLinePowerCfg.getPower();
      
      _desiredValue.setText(refLinePower.toOutputString());
      // A reference line has only a desired value and no actual one, so the actual label, value
      // and units are hidden.
      _actualLabel.setVisible(false);
      _actualValue.setVisible(false);
      _actualUnits.setVisible(false);
   }
}
