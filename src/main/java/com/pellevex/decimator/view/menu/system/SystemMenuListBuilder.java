/*
 * Builds the System menu by creating a button and panel for each item and adding it to the menu
 * model under its MenuKey. Reference select appears only when the current product supports it, and
 * help only when the help feature is supported. The reset item asks for confirmation, stops
 * capture on the controller and in both settings copies, requests a soft reset, and restores the
 * earlier capture mode one second later. Help looks for manual.pdf beside the jar and otherwise on
 * the device's web server, working on a background thread. It then opens the document with the
 * desktop browser on the Swing thread. A static helper also copies the content at a URL into a
 * local file.
 */
package com.pellevex.decimator.view.menu.system;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.product.Feature;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.EditAction;
import com.pellevex.decimator.view.menu.MenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuListBuilder;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SystemMenuListBuilder extends MenuListBuilder
{
   /**
    * Every other key below uses this key's display text as its parent, so all of them are grouped
    * under "System".
    */
   public static final MenuKey SYSTEM_BUTTON = new MenuKey("System", "System");
   public static final MenuKey REFERENCE_SELECT = new MenuKey(SYSTEM_BUTTON.getDisplay(), "Reference Select");
   public static final MenuKey SWITCH_PORT = new MenuKey(SYSTEM_BUTTON.getDisplay(), "Switch Port");
   public static final MenuKey COLOR_SCHEME = new MenuKey(SYSTEM_BUTTON.getDisplay(), "Color Scheme");
   public static final MenuKey CONNECTION_TIMEOUT = new MenuKey(SYSTEM_BUTTON.getDisplay(), "Connection Timeout");
   public static final MenuKey SESSION_NAME = new MenuKey(SYSTEM_BUTTON.getDisplay(), "Session Name");
   public static final MenuKey RESET = new MenuKey(SYSTEM_BUTTON.getDisplay(), "Reset");
   public static final MenuKey RECOVER = new MenuKey(SYSTEM_BUTTON.getDisplay(), "Recover");
   public static final MenuKey STATUS = new MenuKey(SYSTEM_BUTTON.getDisplay(), "Status");
   public static final MenuKey ERROR_LOG = new MenuKey(SYSTEM_BUTTON.getDisplay(), "Error Log");
   public static final MenuKey VIRTUAL_KEYBOARD_MODE = new MenuKey(SYSTEM_BUTTON.getDisplay(), "Virtual Keyboard Mode");
   public static final MenuKey HELP = new MenuKey(SYSTEM_BUTTON.getDisplay(), "Help");
   
   /**
    * Shared by the static help and download helpers, which have no instance of their own.
    */
   private static Logger _logger = DecimatorLogger.getLogger(SystemMenuListBuilder.class.getName());

   public SystemMenuListBuilder(MenuModel system)
   {
      // The reloader given here has an empty reload, so later reloads leave the items built by
      // create unchanged.
      super(system, SYSTEM_BUTTON, new SystemMenuReloader());
   }
   
   @Override
   public void create(DecimatorPanel decimatorPanel, MenuModel system, LayeredGridPanel glassPane, Decimator decimator, 
         DecimatorModel decimatorModel, Settings desiredSettings, Settings actualSettings, SessionId sessionId, CardId cardId)
   {      
      // Reference Select
      if (CurrentProduct.instance().supportsReferenceSelect())
      {
         DesiredActualMenuItemButton referenceSelectButton = new DesiredActualMenuItemButton(REFERENCE_SELECT.getDisplay());
         ReferenceSelectEditPanel referenceSelectEditPanel = new ReferenceSelectEditPanel(REFERENCE_SELECT.getDisplay(), decimator, 
               desiredSettings, actualSettings, sessionId);
         // Items whose edit panel is handed to MenuItemPanel directly differ from the ones below
         // that attach their panel to the button through an EditAction.
         MenuItemPanel referenceSelectItemPanel = new MenuItemPanel(referenceSelectButton, referenceSelectEditPanel, decimatorPanel);
         add(system, REFERENCE_SELECT, referenceSelectItemPanel);
      }
      
      // Switch Port
      DesiredActualMenuItemButton switchPortButton = new DesiredActualMenuItemButton(SWITCH_PORT.getDisplay());
      // The final false makes this the ordinary switch port panel, bound to SWITCH_PORT rather
      // than CROSS_POL_SWITCH_PORT.
      SwitchPortEditPanel switchPortEditPanel = new SwitchPortEditPanel(SWITCH_PORT.getDisplay(), decimator, 
            desiredSettings, actualSettings, sessionId, false);
      MenuItemPanel switchPortItemPanel = new MenuItemPanel(switchPortButton, switchPortEditPanel, decimatorPanel);
      add(system, SWITCH_PORT, switchPortItemPanel);
      
      // Color Scheme
      DesiredMenuItemButton colorSchemeButton = new DesiredMenuItemButton(COLOR_SCHEME.getDisplay());
      ColorSchemeEditPanel colorSchemeEditPanel = new ColorSchemeEditPanel(COLOR_SCHEME.getDisplay(), 
            decimator, desiredSettings, actualSettings, sessionId);
      MenuItemPanel colorSchemeItemPanel = new MenuItemPanel(colorSchemeButton, colorSchemeEditPanel, decimatorPanel);
      add(system, COLOR_SCHEME, colorSchemeItemPanel);
      
      // Connection Timeout
      DesiredActualMenuItemButton connectionTimeoutButton = new DesiredActualMenuItemButton(CONNECTION_TIMEOUT.getDisplay());
      MenuItemPanel connectionTimeoutItemPanel = new MenuItemPanel(connectionTimeoutButton);
      // Unlike the combo-box panels, this edit panel also receives the DecimatorPanel, glass pane
      // and model, and opens through the button's action.
      connectionTimeoutButton.setAction(new EditAction(decimatorPanel, new ConnectionTimeoutEditPanel(CONNECTION_TIMEOUT.getDisplay(), 
            decimatorPanel, glassPane, decimator, decimatorModel, desiredSettings, actualSettings, sessionId)));
      add(system, CONNECTION_TIMEOUT, connectionTimeoutItemPanel);
      
      // Session Name
      DesiredMenuItemButton sessionNameButton = new DesiredMenuItemButton(SESSION_NAME.getDisplay());
      MenuItemPanel sessionNameItemPanel = new MenuItemPanel(sessionNameButton);
      sessionNameButton.setAction(new EditAction(decimatorPanel, new SessionNameEditPanel(SESSION_NAME.getDisplay(), decimatorPanel, glassPane,
            decimator, decimatorModel, desiredSettings, actualSettings, sessionId)));
      // Swing renders tooltip text that starts with <html> as HTML, so the list shows as bullet
      // points.
      String sessionNameTooltipText = "<html>Set the session name.  This appears on the following:<br>" + 
            "<ul>" +
            "<li>Browser tab title</li>" +
            "<li>Carrier Watch caption</li>" +
            "</ul>" +
            "</html>";
      sessionNameButton.setToolTipText(sessionNameTooltipText);
      add(system, SESSION_NAME, sessionNameItemPanel);

      // Reset
      MenuItemButton resetButton = new MenuItemButton(RESET.getDisplay());
      MenuItemPanel resetItemPanel = new MenuItemPanel(resetButton);
      resetButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            String warningMessage = "This will reboot the software on the " + CurrentProduct.instance().getAppNameSimpleText() + ".\n\n" +
                  "Are you sure?";
            String warningTitle = "Reset Confirmation";
            Object[] options = {"Yes", "No"};
            // The default button is options[1], "No". The return value is the index of the chosen
            // option, so "Yes" gives 0, which equals YES_OPTION. Closing the dialog gives
            // CLOSED_OPTION (-1), and nothing is done.
            int answer = JOptionPane.showOptionDialog(decimatorPanel, warningMessage, warningTitle,
                  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                  null, options, options[1]);
            if(answer == JOptionPane.YES_OPTION)
            {
               // stop edit mode
               decimatorPanel.stopEditMode();
               
               // cache the current state of capture mode
               final CaptureMode currentCaptureMode = (CaptureMode)desiredSettings.getSetting(SettingKey.CAPTURE_MODE);

               // stop capture mode on both desired and actual settings
               decimator.setSetting(CaptureMode.STOPPED, desiredSettings, sessionId);
               // Both settings copies are set to STOPPED so they match the value just sent to the
               // controller.
               desiredSettings.setSetting(CaptureMode.STOPPED, true);
               actualSettings.setSetting(CaptureMode.STOPPED, true);
               
               // reset the appliance
               decimator.softReset(sessionId);
               
               // restore the cached capture mode on both desired and actual settings after a delay
               Timer startCaptureTimer = new Timer();
               // The task runs on the Timer's own thread, so the restore below is handed to the
               // Swing thread with invokeLater.
               TimerTask startCaptureTimerTask = new TimerTask()
                  {
                     @Override
                     public void run()
                     {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                           public void run()
                           {
                              // The mode cached before stopping is sent back, so a capture that
                              // was already STOPPED stays stopped.
                              decimator.setSetting(currentCaptureMode, desiredSettings, sessionId);
                              desiredSettings.setSetting(currentCaptureMode, true);
                              actualSettings.setSetting(currentCaptureMode, true);
                           }
                        });
                     }
                  };
                  // The delay of 1000 ms counts from when softReset returns, not from when the
                  // appliance finishes restarting.
                  startCaptureTimer.schedule(startCaptureTimerTask, 1000);
            }
         }
      });
      add(system, RESET, resetItemPanel);
      
      // Status
      MenuItemButton statusButton = new MenuItemButton(STATUS.getDisplay());
      MenuItemPanel statusItemPanel = new MenuItemPanel(statusButton);
      // Status and error log use plain MenuItemButtons and open display panels through EditAction.
      statusButton.setAction(new EditAction(decimatorPanel, new StatusDisplayPanel(STATUS.getDisplay(), glassPane, decimator, 
            decimatorModel, desiredSettings, actualSettings, sessionId)));
      add(system, STATUS, statusItemPanel);
      
      // Error Log
      MenuItemButton errorLogButton = new MenuItemButton(ERROR_LOG.getDisplay());
      MenuItemPanel errorLogItemPanel = new MenuItemPanel(errorLogButton);
      errorLogButton.setAction(new EditAction(decimatorPanel, new ErrorLogDisplayPanel(ERROR_LOG.getDisplay(), glassPane, decimator, 
            desiredSettings, actualSettings, decimatorModel, sessionId)));
      add(system, ERROR_LOG, errorLogItemPanel);
      
      // Virtual Keyboard Mode
      DesiredActualMenuItemButton virtualKeyboardModeButton = new DesiredActualMenuItemButton(VIRTUAL_KEYBOARD_MODE.getDisplay());
      virtualKeyboardModeButton.setToolTipText("<html>Enable the display of the virtual keyboard.<br>Turn this on for touch displays.</html>");
      VirtualKeyboardModeEditPanel virtualKeyboardModeEditPanel = new VirtualKeyboardModeEditPanel(VIRTUAL_KEYBOARD_MODE.getDisplay(), decimator, 
            desiredSettings, actualSettings, decimatorModel, sessionId);
      MenuItemPanel virtualKeyboardModeItemPanel = new MenuItemPanel(virtualKeyboardModeButton, virtualKeyboardModeEditPanel, decimatorPanel);
      add(system, VIRTUAL_KEYBOARD_MODE, virtualKeyboardModeItemPanel);
      
      // Help
      if (Feature.supportsHelp())
      {
         MenuItemButton helpButton = new MenuItemButton(HELP.getDisplay());
         MenuItemPanel helpItemPanel = new MenuItemPanel(helpButton);
         helpButton.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
               // The address comes from the CARD_ID in the model's desired settings at click time,
               // not from the cardId parameter given to create.
               SystemMenuListBuilder.displayHelp(((CardId)decimatorModel.getDesiredSettings().getSetting(SettingKey.CARD_ID)).getIpAddress());
            }
         });
         add(system, HELP, helpItemPanel);
      }
   }
   
   /**
    * The file check and URL building run on a new thread, off the Swing event thread. Every
    * failure is reported through a dialog scheduled on the Swing thread.
    */
   public static void displayHelp(final String ipAddress)
   {
      // create a thread to locate and display the help file
      Thread helpThread = new Thread()
      {
         @Override
         public void run()
         {
            // The label lets the local-file branch break out of the try and skip the web-server
            // fallback.
            file: try
            {
               // first we should try to get it from the jar directory
               final String helpFileName = "manual.pdf";
               // A null jar directory skips the local lookup and goes straight to the web server.
               File jarDirectory = DecimatorLogger.getJarDir();
               if(jarDirectory != null)
               {
                  final File helpFile = new File(jarDirectory.getAbsolutePath(), helpFileName);
                  if(helpFile.exists())
                  {
                     // display the help
                     displayHelp(helpFile.toURI().toURL());
                     break file;
                  }
               }
               
               // otherwise we can try to get it from the web server
               final String helpFileUrl = "http://" + ipAddress + ":" + Settings.WEB_PORT + "/" + helpFileName;
               displayHelp(new URL(helpFileUrl));
            }
            catch(MalformedURLException e)
            {
               // log the error
               _logger.log(Level.SEVERE, "Could not display help.  MalformedURLException.");

               // the exception handling code is going to be executed on the swing dispatch thread
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     // display the warning to the user
                     JOptionPane.showMessageDialog(null, "Could not display help.  MalformedURLException.");
                  }
               });
            }
            catch(Exception e)
            {
               // get the error message
               final String msg = "Error caught " + e.getMessage();

               // log the error
               _logger.log(Level.SEVERE, msg);

               // the exception handling code is going to be executed on the swing dispatch thread
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     // display the warning to the user
                     JOptionPane.showMessageDialog(null, msg);
                  }
               });
            }
         }
      };
      
      // start the thread to display the help file
      helpThread.start();
   }
   
   /**
    * Both URL sources end here. All the work, including error dialogs, runs inside a Runnable on
    * the Swing event thread, so these dialogs need no further invokeLater.
    */
   private static void displayHelp(final URL helpUrl)
   {
      // get the runnable to display the help document
      Runnable displayHelpFileRunnable = new Runnable()
      {
         public void run()
         {
            // The specific IOException and URISyntaxException catches come before the general one
            // so they get their own messages. The last catch handles the rest, such as
            // UnsupportedOperationException from Desktop.browse when browsing is not available.
            try
            {
               // check if desktop is supported
               if(Desktop.isDesktopSupported())
               {
                  // display the help document
                  Desktop.getDesktop().browse(helpUrl.toURI());
               }
               else
               {
                  // log the message
                  _logger.log(Level.SEVERE, "Could not display help since the desktop is not supported.");

                  // display the warning to the user
                  JOptionPane.showMessageDialog(null, "Could not display help since the desktop is not supported.");
               }
            }
            catch(IOException e)
            {
               // log the message
               _logger.log(Level.SEVERE, "Could not display help.  IOException.");

               // display the warning to the user
               JOptionPane.showMessageDialog(null, "Could not display help.  IOException.");
            }
            catch(URISyntaxException e)
            {
               // log the message
               _logger.log(Level.SEVERE, "Could not display help.  URISyntaxException.");

               // display the warning to the user
               JOptionPane.showMessageDialog(null, "Could not display help.  URISyntaxException.");
            }
            catch (Exception e)
            {
               // get the error message
               final String msg = e.getMessage() + " Exception.";

               // log the error
               _logger.log(Level.SEVERE, msg);

               // display the warning to the user
               JOptionPane.showMessageDialog(null, msg);
            }
         };
      };
      
      // run on the swing dispatch thread
      SwingUtilities.invokeLater(displayHelpFileRunnable);
   }

   /**
    * Returns true only when the whole body was copied without an exception; any failure is logged
    * and false is returned. The local file is opened, and so created, before the connection, so
    * after a failure it may exist empty or partly written.
    */
   public static boolean downloadUrlToLocalFile(URL serverURL, File localFile)
   {
      boolean fileObtained = false;
      
      // create streams to be closed later
      OutputStream localOutputStream = null;
      URLConnection uCon = null;
      InputStream getFromUrlInputStream = null;
      
      try
      {
         localOutputStream = new BufferedOutputStream(new FileOutputStream(localFile));
         
         uCon = serverURL.openConnection();
         // Both headers are sent with the request that getInputStream opens.
         uCon.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
         uCon.setRequestProperty("Accept", "*/*");
         getFromUrlInputStream = uCon.getInputStream();
         byte[] b = new byte[1024];
         int count;
         // read returns -1 at end of stream and may fill less than the buffer. For example, a
         // 2500-byte body might arrive as 1024, 1024 and 452.
         while ((count = getFromUrlInputStream.read(b)) != -1) 
         {
            // Only count bytes are written, so stale bytes left in the buffer from an earlier read
            // never reach the file.
            localOutputStream.write(b, 0, count);
         }
         
         // success
         fileObtained = true;
      }
      catch(Exception e)
      {
         // log the error
         _logger.log(Level.SEVERE, e.getMessage(), e);
      }
      finally
      {
         // try to close the input stream
         try
         {
            // Each stream is closed in its own try so that a failing input close does not skip the
            // output close.
            if (getFromUrlInputStream != null)
            {
               getFromUrlInputStream.close();
            }
         }
         catch(IOException e)
         {
            _logger.log(Level.SEVERE, e.getMessage(), e);
         }
         
         // try to close the output stream
         try
         {
            if(localOutputStream != null)
            {
               // Closing the buffered stream flushes any remaining bytes. An error here is only
               // logged and does not change the flag already set.
               localOutputStream.close();
            }
         }
         catch(IOException e)
         {
            _logger.log(Level.SEVERE, e.getMessage(), e);
         }
      }
      
      // This is false whenever the copy loop did not finish.
      return fileObtained;
   }
}
