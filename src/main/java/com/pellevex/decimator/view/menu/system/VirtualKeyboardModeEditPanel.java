/*
 * A combo-box edit panel for turning the virtual keyboard mode on or off. The constructor fills
 * the box with exactly two choices, true and then false. init selects the mode held in the desired
 * settings with the commit listener detached. commit stores the chosen mode in the desired
 * settings and then sends it to the controller.
 */
package com.pellevex.decimator.view.menu.system;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.VirtualKeyboardMode;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class VirtualKeyboardModeEditPanel extends ComboBoxEditPanel
{
   private static final long serialVersionUID = 1L;
   
   private DecimatorModel _decimatorModel;

   public VirtualKeyboardModeEditPanel(String name, Decimator decimator, Settings desiredSettings, Settings actualSettings,
         DecimatorModel decimatorModel, SessionId sessionId)
   {
      super(name, decimator, desiredSettings, actualSettings, sessionId);
      
      // initialize
      _decimatorModel = decimatorModel;
      
      // add the virtual keyboard modes to the combo boxes
      _desiredCombobox.addItem(new VirtualKeyboardMode(true));
      _desiredCombobox.addItem(new VirtualKeyboardMode(false));
   }

   @Override
   public void init()
   {
      // get the virtual keyboard mode
      VirtualKeyboardMode setting = (VirtualKeyboardMode)_desiredSettings.getSetting(SettingKey.VIRTUAL_KEYBOARD_MODE);
      removeCommitActionListener();
      // As with other JComboBoxes, the setting is matched to one of the two items with equals;
      // with no match the selection is left as it was.
      _desiredCombobox.setSelectedItem(setting);
      addCommitActionListener();
   }
   
   @Override
   public void commit()
   {
      //  set the virtual keyboard mode
      VirtualKeyboardMode virtualKeyboardMode = (VirtualKeyboardMode)_desiredCombobox.getSelectedItem();
      // The desired settings are updated before the controller call, the reverse of the order used
      // by the switch port panel.
      _desiredSettings.setSetting(virtualKeyboardMode, true);
      _decimator.setSetting(virtualKeyboardMode, _desiredSettings, _sessionId);
   }
}
