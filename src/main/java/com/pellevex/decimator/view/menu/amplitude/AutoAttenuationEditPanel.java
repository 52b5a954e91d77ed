/*
 * Lets the user switch automatic attenuation on or off from a two-entry combo box. init selects
 * the stored desired value. commit sends the choice to the decimator and then records it in the
 * desired settings.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.AutoAttenuation;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class AutoAttenuationEditPanel extends ComboBoxEditPanel {

   private static final long serialVersionUID = -6732699104388991944L;
   
   public AutoAttenuationEditPanel(String title,
                                   Decimator decimator,
                                   Settings desiredState,
                                   Settings actualState,
                                   SessionId sessionId) {
      
      super(title, decimator, desiredState, actualState, sessionId);
      // The entries are new AutoAttenuation objects, so matching the stored setting in init
      // depends on how AutoAttenuation compares for equality.
      _desiredCombobox.addItem( new AutoAttenuation(true) );
      _desiredCombobox.addItem( new AutoAttenuation(false) );
   }

   public void init() {
      AutoAttenuation autoAtten;
      
      autoAtten =
         (AutoAttenuation)_desiredSettings.getSetting(SettingKey.AUTO_ATTENUATION);
      
      // The stored value is selected between removing and re-adding the commit listener, which
      // keeps loading the panel apart from the commit listener.
      removeCommitActionListener();
      
      _desiredCombobox.setSelectedItem( autoAtten );
      
      addCommitActionListener();
   }
   
   public void commit() {
      AutoAttenuation autoAtten;
      
      autoAtten = (AutoAttenuation)_desiredCombobox.getSelectedItem();
      // The decimator is called first, with the desired settings and the session, and the desired
      // settings are updated afterward.
      _decimator.setSetting(autoAtten, _desiredSettings, _sessionId);
      _desiredSettings.setSetting(autoAtten, true);
   }
}
