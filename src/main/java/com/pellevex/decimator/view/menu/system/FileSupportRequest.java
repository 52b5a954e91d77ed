/*
 * Walks the user through filing a support request and packs the debug log directory into
 * DebugLogs.zip in the home directory. create shows an OK/Cancel dialog with instructions. On OK
 * it relabels and disables the triggering button, then zips on a background thread with logging
 * paused. After a successful zip, the home folder is opened and a final message is shown on the
 * event thread. In every case the button's text and enabled state are restored there too, and
 * failures are logged rather than shown.
 */
package com.pellevex.decimator.view.menu.system;

import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.util.Zip;
import com.pellevex.decimator.view.ui.DecimatorLoggingSupport;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class FileSupportRequest
{
	private static Logger _logger = DecimatorLogger.getLogger (FileSupportRequest.class.getName());

	public static void create (final JButton fileIncidentButton)
	{
		try
		{
			// This same path is listed in the dialog, used as the zip target and named in the
			// final message.
			final File destinationZipFile = new File (System.getProperty("user.home"), "DebugLogs.zip");

			// Prompt the user with instructions on what to do, then collect and zip the debug log files.
			StringBuilder incidentMessageStringBuilder = new StringBuilder();
			incidentMessageStringBuilder.append ("FILING A " + CurrentProduct.instance().getAppNameSimpleText().toUpperCase() + " SUPPORT REQUEST\n");
			incidentMessageStringBuilder.append ("\n");
			incidentMessageStringBuilder.append ("Send an email to service@vendor.example that includes the following information:\n");
			incidentMessageStringBuilder.append ("1. Include in the email body, the following information:\n");
			incidentMessageStringBuilder.append ("    - your unit's Software Version number.\n");
			incidentMessageStringBuilder.append ("        - you can get this by clicking on the 'System | Status' menu item\n");
			incidentMessageStringBuilder.append ("    - indicate what you were doing on the system when the incident occurred\n");
			incidentMessageStringBuilder.append ("        - document a numbered list of steps you were performing\n");
			incidentMessageStringBuilder.append ("        - indicate what you saw occur at each point in the system operation\n");
			incidentMessageStringBuilder.append ("        - indicate what you had expected to occur\n");
			incidentMessageStringBuilder.append ("2. Include the debug log files on your computer where the user interface was running:\n");
			incidentMessageStringBuilder.append ("    - the debug log files will get zipped clicking OK\n");
			incidentMessageStringBuilder.append ("\t       - the debug logs are located in:\n");
			incidentMessageStringBuilder.append ("            " + DecimatorLogger.getFileLogDirectory() + "\n");
			incidentMessageStringBuilder.append ("        - and create:\n");
			incidentMessageStringBuilder.append ("            " + destinationZipFile.getAbsolutePath() + "\n");
			incidentMessageStringBuilder.append ("        - this may take about 15 to 30 seconds to zip all the log files in the directory.  Please wait while this happens.\n");
			incidentMessageStringBuilder.append ("    - when this is complete, the system will open the folder where this file resides.\n");
			incidentMessageStringBuilder.append ("    - attach this zip file to your email.\n");
			incidentMessageStringBuilder.append ("\n");
			incidentMessageStringBuilder.append ("Continue?");

			// With a null icon and null options, the dialog shows the standard OK and Cancel
			// buttons with the question icon. Closing the window returns CLOSED_OPTION, which
			// skips zipping just as Cancel does.
			int userOption = JOptionPane.showOptionDialog(fileIncidentButton, 
														  incidentMessageStringBuilder.toString(),
														  "File a Support Request",
														  JOptionPane.OK_CANCEL_OPTION, 
														  JOptionPane.QUESTION_MESSAGE, 
														  null,
														  null, 
														  null);
			if (userOption == JOptionPane.OK_OPTION)
			{			
				// Remember the button's label so it can be restored once zipping is done.
				final String originalButtonText = fileIncidentButton.getText();

				// Display a "zipping..." message on the File incident button, and disable it.
				fileIncidentButton.setText ("Zipping...");
				// The button stays disabled until the restore runnable below re-enables it, so no
				// second zip can be started from it meanwhile.
				fileIncidentButton.setEnabled (false);

				// Zip everything off in a separate thread
				Thread zipThread = new Thread()
				{
					public void run()
					{
						try
						{
							// Logging is paused while the log files are read so they are not being
							// written during zipping. Logging is turned back on even if zipFolder
							// throws.
							DecimatorLoggingSupport.turnOffAllLogging();
							try
							{
								Zip.zipFolder (DecimatorLogger.getFileLogDirectory().getAbsolutePath(), destinationZipFile.getAbsolutePath(), 3);
							}
							finally
							{
								DecimatorLoggingSupport.turnOnAllLogging();
							}

							// This is reached only when zipFolder returns normally. The folder and
							// dialog are handed to invokeLater because Swing components belong to
							// the event dispatch thread.
							SwingUtilities.invokeLater (new Runnable() {
								public void run()
								{
									openFolderAndDisplayFinalMesssage (fileIncidentButton, destinationZipFile);
								}
							});
						}
						catch (Exception e)
						{
							// A zip failure ends here: it is logged at SEVERE with no dialog, and
							// the finally block still restores the button.
							_logger.log (Level.SEVERE, e.getMessage(), e);
						}
						finally
						{
							// Runs on success and on failure, queued on the event thread after any
							// success runnable.
							SwingUtilities.invokeLater (new Runnable() {
								public void run()
								{
									fileIncidentButton.setText (originalButtonText);
									fileIncidentButton.setEnabled (true);
								}
							});
						}
					};
				};
				// create returns at once, leaving the button disabled while the thread works.
				zipThread.start();
			}
		}
		catch (Exception e)
		{
			// Catches failures while building the message or showing the dialog; they are only
			// logged.
			_logger.log (Level.SEVERE, e.getMessage(), e);			
		}
	}

	/**
	 * Opens the home directory, where the zip was written, in the platform file manager. If that
	 * throws IOException, the message drops the "Opened folder" wording but still gives the zip's
	 * path.
	 */
	private static void openFolderAndDisplayFinalMesssage (JButton button, File destinationZipFile)
	{
		try
		{
			Desktop.getDesktop().open(new File (System.getProperty("user.home")));
			JOptionPane.showMessageDialog (button, 
										   "Opened folder where " + destinationZipFile.getAbsolutePath() + " has been created.\n\n" +
										   "Attach this file to your email to service@vendor.example");
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog (button, 
										   destinationZipFile.getAbsolutePath() + " has been created.\n\n" +
										   "Attach this file to your email to service@vendor.example");
		}
	}

}
