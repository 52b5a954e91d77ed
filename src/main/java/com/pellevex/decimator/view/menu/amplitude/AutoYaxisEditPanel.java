/*
 * Lets the user switch automatic y-axis scaling on or off with a two-entry combo box. init selects
 * the AutoYaxis value stored in the desired settings, and commit writes the chosen value back
 * there.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.AutoYaxis;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class AutoYaxisEditPanel extends ComboBoxEditPanel {

   private static final long serialVersionUID = 6851932735984044012L;

   public AutoYaxisEditPanel(String title,
                             Decimator cntrlr,
                             Settings desiredState,
                             Settings actualState,
                             SessionId sessionId) {
      
      super(title, cntrlr, desiredState, actualState, sessionId);
      // The two entries are built here, so init can select a stored value only if AutoYaxis
      // equality matches one of them.
      _desiredCombobox.addItem( new AutoYaxis(true) );
      _desiredCombobox.addItem( new AutoYaxis(false) );
   }

   public void init() {
      AutoYaxis autoYaxis;
      
      autoYaxis =
         (AutoYaxis)_desiredSettings.getSetting(SettingKey.AUTO_YAXIS);
      
      // The stored value is selected while the commit listener is detached, so that selection
      // stays apart from the commit path.
      removeCommitActionListener();
      
      _desiredCombobox.setSelectedItem(autoYaxis);
      
      addCommitActionListener();
   }
   
   public void commit() {
      AutoYaxis autoYaxis;
      // The choice is recorded only in the desired settings, and no decimator call is made.
      autoYaxis = (AutoYaxis)_desiredCombobox.getSelectedItem();
      _desiredSettings.setSetting(autoYaxis,true);
   }
}
