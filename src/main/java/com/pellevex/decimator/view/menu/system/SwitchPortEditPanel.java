/*
 * A combo-box edit panel for choosing one switch port: either the ordinary switch port setting or
 * the cross-pol one, depending on the flag passed to the constructor. setSwitchCount and
 * setSwitchPortNames both rebuild the item list through reload. Each pairs its new value with the
 * other value read from the actual settings. A private renderer turns each port item into "number
 * - name" text. init selects the desired setting with the commit listener detached, and commit
 * sends the chosen port to the controller and then records it in the desired settings. The static
 * helpers build the same text for callers that have only a port number or a Settings object.
 */
package com.pellevex.decimator.view.menu.system;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.CrossPolSwitchPort;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.SwitchCount;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.settings.SwitchPortNames;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SwitchPortEditPanel extends ComboBoxEditPanel
{
   private static final long serialVersionUID = -7679804998637133509L;

   // members
   private boolean _isCrossPol = false;
   /**
    * Cached between reloads so that a new renderer is installed only when the port names or the
    * cross-pol flag differ from the ones it was built with.
    */
   private SwitchPortComboBoxRenderer _switchPortComboBoxRenderer;
   
   public SwitchPortEditPanel(String name, Decimator decimator, Settings desiredSettings, Settings actualSettings, SessionId sessionId, boolean isCrossPol)
   {
      super(name, decimator, desiredSettings, actualSettings, sessionId);
      
      // Fixed for the life of the panel; every method uses it to choose between the
      // CROSS_POL_SWITCH_PORT and SWITCH_PORT keys and the matching port class.
      _isCrossPol = isCrossPol;
   }
   
   @Override
   public void init()
   {
      if (_isCrossPol)
      {
         CrossPolSwitchPort setting = (CrossPolSwitchPort)_desiredSettings.getSetting(SettingKey.CROSS_POL_SWITCH_PORT);
         // The commit listener is detached around setSelectedItem so this programmatic selection
         // does not reach it.
         removeCommitActionListener();
         // JComboBox matches the setting against its items with equals. When no item matches, for
         // example before reload has filled the list, the selection stays as it was.
         _desiredCombobox.setSelectedItem(setting);
         addCommitActionListener();
      }
      else
      {
         SwitchPort setting = (SwitchPort)_desiredSettings.getSetting(SettingKey.SWITCH_PORT);
         removeCommitActionListener();
         _desiredCombobox.setSelectedItem(setting);
         addCommitActionListener();
      }
   }
   
   @Override
   public void commit()
   {
      if (_isCrossPol)
      {
         CrossPolSwitchPort selectedSwitchPort = (CrossPolSwitchPort)_desiredCombobox.getSelectedItem();
         // The controller is given the selection first, and only then is the same object written
         // into the desired settings.
         _decimator.setSetting(selectedSwitchPort, _desiredSettings, _sessionId);
         _desiredSettings.setSetting(selectedSwitchPort, true);
      }
      else
      {
         SwitchPort selectedSwitchPort = (SwitchPort)_desiredCombobox.getSelectedItem();
         _decimator.setSetting(selectedSwitchPort, _desiredSettings, _sessionId);
         _desiredSettings.setSetting(selectedSwitchPort, true);
      }
   }
   
   public void setSwitchCount(SwitchCount count)
   {
      // The new count is paired with the port names currently held in the actual settings, so both
      // inputs of reload are always supplied.
      reload(count, (SwitchPortNames)_actualSettings.getSetting(SettingKey.SWITCH_PORT_NAMES));
   }
   
   public void setSwitchPortNames(SwitchPortNames names)
   {
      // The new names are paired with the switch count currently held in the actual settings.
      reload((SwitchCount)_actualSettings.getSetting(SettingKey.SWITCH_COUNT), names);
   }
   
   private void reload(SwitchCount count, SwitchPortNames names)
   {
      // remove the action listener
      removeCommitActionListener();

      // Clearing fires selection changes, which is why the commit listener was removed just
      // before.
      _desiredCombobox.removeAllItems();
      
      // create the renderer
      if((_switchPortComboBoxRenderer == null) || (!_switchPortComboBoxRenderer.isEqual(names, _isCrossPol)))
      {
         // Because this panel's flag never changes, in practice only a names object that is not
         // equal to the cached one causes a new renderer.
         _switchPortComboBoxRenderer = new SwitchPortComboBoxRenderer(names, _isCrossPol);
         _desiredCombobox.setRenderer(_switchPortComboBoxRenderer);
      }

      // add the items
      int numPortNames = names.getNumPortNames();
      // The number of items comes from the names, not the count: 4 names give ports 1, 2, 3, 4,
      // and 0 names leave the box empty. The count only decides enabling, so a count of 1 disables
      // the box even when several names exist.
      for(int i = 1; i <= numPortNames; i++)
      {
         if (_isCrossPol)
         {
            // create the cross pol switch port
            CrossPolSwitchPort port = new CrossPolSwitchPort(i);

            // add the item
            _desiredCombobox.addItem(port);
         }
         else
         {
            // create the switch port
            SwitchPort port = new SwitchPort(i);

            // add the item
            _desiredCombobox.addItem(port);
         }
      }
      
      // the combo box is only enabled if we have more than 1 port
      _desiredCombobox.setEnabled(count.getValue() > 1);
      
      // add back the action listener
      addCommitActionListener();
   }

   /**
    * This class renders switch ports as a string.
    */
   private class SwitchPortComboBoxRenderer extends JLabel implements ListCellRenderer
   {
      private static final long serialVersionUID = 1L;
      
      /**
       * Looked up on every paint to turn a port number into its name.
       */
      private SwitchPortNames _switchPortNames = null;
      private boolean _isCrossPol = false;
      
      public SwitchPortComboBoxRenderer(SwitchPortNames switchPortNames, boolean isCrossPol)
      {
         // initialize data
         _switchPortNames = switchPortNames;
         _isCrossPol = isCrossPol;
         
         // configure the label
         setOpaque(true);
         // Centring both ways places the "number - name" text in the middle of each cell and of
         // the closed combo box.
         setHorizontalAlignment(CENTER);
         setVerticalAlignment(CENTER);
      }

      /**
       * The single label is reused for every cell. Colours are reset on each call so a previously
       * selected look does not leak into the next cell.
       */
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         // set the background color
         if(isSelected)
         {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
         }
         else
         {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
         }
         
         // an empty combo box paints a null value
         if (value == null)
         {
            // Returning early avoids casting a null value to a port class.
            setText("");
            setFont(list.getFont());
            return this;
         }
         
         // set the text of the label
         int portNumber = 1;
         if (_isCrossPol)
         {
            // The value's class must match the flag; a SwitchPort reaching a cross-pol renderer
            // would throw ClassCastException.
            portNumber = ((CrossPolSwitchPort)value).getValue();
         }
         else
         {
            portNumber = ((SwitchPort)value).getValue();
         }
         
         // A null name is turned into "Unknown" by the helper below.
         String portName = _switchPortNames.getPortName(portNumber);
         setText(getSwitchPortDisplayText(portNumber, portName));
         
         // set the font
         setFont(list.getFont());
         return this;
      }
      
      /**
       * Used by reload to decide whether the cached renderer can be kept; the names are compared
       * with equals.
       */
      public boolean isEqual(SwitchPortNames switchPortNames, boolean isCrossPol)
      {
         boolean isEqual = false;
         if(_switchPortNames.equals(switchPortNames) && (_isCrossPol == isCrossPol))
         {
            isEqual = true;
         }
         
         return isEqual;
      }
   }
   
   // static utility methods
   private static String getSwitchPortDisplayText(int portNumber, String portName)
   {
      // build the display text
      String displayText;
      String portNumberStr = String.valueOf(portNumber);
      if (portName != null)
      {
         // Port 3 named "Uplink" gives "3 - Uplink"; port 3 with a null name gives "3 - Unknown".
         displayText = portNumberStr + " - " + portName;
      }
      else
      {
         displayText = portNumberStr + " - Unknown";
      }
      
      return displayText;
   }
   
   /**
    * Public form for callers outside the panel that reads the names from the given settings
    * instead of from a renderer.
    */
   public static String getSwitchPortDisplayText(int portNumber, Settings settings)
   {
      // get the switch port names
      SwitchPortNames switchPortNames = (SwitchPortNames)settings.getSetting(SettingKey.SWITCH_PORT_NAMES);

      // get the port name
      String portName = switchPortNames.getPortName(portNumber);
      
      // build the display text
      return getSwitchPortDisplayText(portNumber, portName);
   }
   
   /**
    * Reads the current port number from the settings under the key chosen by the flag, then
    * formats it. A stored port 2 whose name is "B" yields "2 - B".
    */
   public static String getSwitchPortDisplayText(boolean isCrossPol, Settings settings)
   {
      int portNumber = 0;
      if (isCrossPol)
      {
         portNumber = ((CrossPolSwitchPort)settings.getSetting(SettingKey.CROSS_POL_SWITCH_PORT)).getValue();
      }
      else
      {
         portNumber = ((SwitchPort)settings.getSetting(SettingKey.SWITCH_PORT)).getValue();
      }
      
      // build the display text
      return getSwitchPortDisplayText(portNumber, settings);
   }
}
