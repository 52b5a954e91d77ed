/*
 * Lets the user pick a manual attenuation from a combo box built from an AttenuationRange of low,
 * high and step. reloadCombobox rebuilds the list whenever the range changes and reselects the
 * previous choice, moved to the nearest allowed value. init selects the allowed value nearest to
 * the actual attenuation. commit sends that attenuation to the decimator together with auto
 * attenuation turned off, then records both in the desired settings.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.Attenuation;
import com.pellevex.decimator.model.settings.AttenuationRange;
import com.pellevex.decimator.model.settings.AutoAttenuation;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class ManualAttenuationEditPanel extends ComboBoxEditPanel {

   private static final long serialVersionUID = 6851932735984044012L;
   
   /**
    * This range sets both the list entries and the snapping done by nearestIntegralAttenuation, so
    * any change to it must be followed by reloadCombobox.
    */
   private AttenuationRange _attenuationRange;
   
   public ManualAttenuationEditPanel(String title,
                                     Decimator cntrlr,
                                     Settings desiredState,
                                     Settings actualState,
                                     SessionId sessionId) {
      
      super(title, cntrlr, desiredState, actualState, sessionId);
      _attenuationRange  = new AttenuationRange();
      // The selection is empty at this point, so this first build fills the list without
      // reselecting anything.
      reloadCombobox();
   }
   
   public void init() {
      Attenuation choice;
      Attenuation atten;
      
      // init starts from the actual setting rather than the desired one and snaps it to the range,
      // because the measured attenuation may fall between entries.
      atten = (Attenuation)_actualSettings.getSetting(SettingKey.ATTENUATION);
      choice = nearestIntegralAttenuation(atten.getValue());
      
      setAttenuation(choice);
   }
   
   public void setAttenuationRange(AttenuationRange attenuationRange)  {
      // A new AttenuationRange is built from the one passed in and kept here, and the list is then
      // rebuilt for it.
      _attenuationRange = new AttenuationRange(attenuationRange);
      reloadCombobox();
   }
   
   private void reloadCombobox() {
      Attenuation startingAtten;
      boolean foundStartingAtten;
      
      foundStartingAtten = false;
      // The old selection is read before the model is replaced, because setModel discards it. It
      // is snapped to the new range so it can still be matched.
      startingAtten = (Attenuation)_desiredCombobox.getSelectedItem();
      if (startingAtten != null) {
         foundStartingAtten = true;
         startingAtten = nearestIntegralAttenuation(startingAtten.getValue());
      }
      
      removeCommitActionListener();
      
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      
      // Steps of 0.0001 or less are treated as no step, which also prevents an endless loop. In
      // that case the list has the single entry low.
      if (_attenuationRange.getStep() > 0.0001) {
         // Entries run from low upward by step while they do not exceed high. Example: low 0, high
         // 30, step 10 gives 0, 10, 20, 30.
         double currentValue = _attenuationRange.getLow();
         while (currentValue <= _attenuationRange.getHigh()) {
            model.addElement(new Attenuation(currentValue));
         currentValue += _attenuationRange.getStep();
         }
         
      }
      else {
         model.addElement(new Attenuation(_attenuationRange.getLow()));
      }
      
      _desiredCombobox.setModel(model);
      
      if (foundStartingAtten) {
         setAttenuation(startingAtten);
      }
      
      addCommitActionListener();
   }
   
   private void setAttenuation(Attenuation newAttenuation) {
      removeCommitActionListener();
      _desiredCombobox.setSelectedItem(newAttenuation);
      addCommitActionListener();
   }
   
   public void commit() {
      Attenuation atten;
      AutoAttenuation autoOff;
      // Both settings go to the decimator in one setSettings call, so a manual choice always
      // arrives together with auto attenuation turned off.
      List changedSettings = new ArrayList();
      atten = (Attenuation)_desiredCombobox.getSelectedItem();
      autoOff = new AutoAttenuation(false);
      changedSettings.add(atten);
      changedSettings.add(autoOff);
      _decimator.setSettings(changedSettings, _desiredSettings, _sessionId);
      _desiredSettings.setSetting(atten,true);
      _desiredSettings.setSetting(autoOff,true);
   }
   
   /**
    * Rounds to the nearest multiple of step, counted from zero rather than from low, then clamps
    * the result to [low, high]. Example with step 10, low 0, high 70: 23 gives round(2.3)=2, which
    * is 20; 74 gives 70; 76 gives round(7.6)=8, which is 80, above high, so 70.
    */
   private Attenuation nearestIntegralAttenuation(double attenValue) {
      double  delta;
      long    steps;
      double  nearestStepVal;
      Attenuation nearestAtten = null;
      
      delta = _attenuationRange.getStep();
      steps = Math.round( attenValue / delta);
      nearestStepVal = delta * (double)steps;
      // A value at or below low returns low itself, so the lowest entry is returned exactly.
      if (nearestStepVal <= _attenuationRange.getLow()) {
         nearestAtten = new Attenuation(_attenuationRange.getLow());
      }
      else if (nearestStepVal > _attenuationRange.getHigh()) {
         nearestAtten = new Attenuation(_attenuationRange.getHigh());
      }
      else {
         nearestAtten = new Attenuation(nearestStepVal);
      }
      
      return nearestAtten;
   }
}
