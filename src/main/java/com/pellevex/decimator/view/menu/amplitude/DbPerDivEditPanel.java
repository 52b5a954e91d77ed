/*
 * Edits the dB-per-division scale with a numeric field whose only unit is "dB". init shows the
 * desired value in both the desired and actual fields. The OK handler checks that the number is
 * positive, then stores it in the desired and actual settings and closes the edit layer.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.UnitEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DbPerDivEditPanel extends UnitEditPanel {

   private static final long serialVersionUID = -7538505550152776003L;
   
   public DbPerDivEditPanel(String title,
                            LayeredGridPanel layeredGridPanel,
                            Decimator cntrlr,
                            Settings desiredSettings,
                            Settings actualSettings,
                            SessionId sessionId) {
      
      super(title, layeredGridPanel, cntrlr, desiredSettings, actualSettings, sessionId);
      
      // Only one unit is offered, so index 0 is the only selection possible.
      _unitsComboBox.addItem("dB");
      _unitsComboBox.setSelectedIndex(0);
      // The OK handler checks the input before anything is stored. Any failure leaves both
      // settings as they were and keeps the edit layer open.
      _okButton.addActionListener( new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            Double dbPerDiv = _desiredValue.getDouble();
            DbPerDiv newDbPerDiv;
            // A null from getDouble skips everything, so no setting changes and the panel stays
            // open.
            if (dbPerDiv != null) {
               // The negated test rejects zero and negative numbers, and it also rejects NaN
               // because NaN > 0 is false. For example, 0 or -5 shows "Must be positive." while 10
               // is accepted.
               if (!(dbPerDiv > 0)) {
                  _desiredValue.setError("Must be positive.");
               }
               else {
                  newDbPerDiv = new DbPerDiv(dbPerDiv);
                  // The same DbPerDiv object goes into both the desired and the actual settings,
                  // and no decimator call is made, so the scale changes only in the view's
                  // settings.
                  _desiredSettings.setSetting(newDbPerDiv,true);
                  _actualSettings.setSetting(newDbPerDiv,true);
                  _layeredGridPanel.hideEditLayer();
               }
            }
         }
      });
   }

   public void init() {
      DbPerDiv dbPerDiv;
      dbPerDiv = (DbPerDiv)_desiredSettings.getSetting(SettingKey.DB_PER_DIV);
      // Both fields show the desired setting's value, so the actual field here repeats the desired
      // value.
      _desiredValue.setText(String.valueOf(dbPerDiv.getValue()));
      _actualValue.setText(String.valueOf(dbPerDiv.getValue()));
      _actualUnits.setText("dB");
   }
}
