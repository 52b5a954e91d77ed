package com.pellevex.decimator.view.menu.carriermonitor;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.menu.saveopen.SaveProjectSwingWorker;
import com.pellevex.decimator.view.menu.system.SystemMenuListBuilder;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/*
 * This Wizard assists a human in creating a custom Command Line framework to run Carrier Monitoring in the background.
 * Below is a summary of the script's algorithm:
 * - Validate that there is at least one measurement
 * - Validate that the user wishes to continue with the save operation
 * - File selection
 * - Create new directory
 * - Download decimator.jar into directory
 * - Save project into directory
 * - Create decimator.properties file within the directory
 * - Create start.bat, start.sh files within the directory
 * - Create readme.txt file within the directory
 * - Create Logs subdirectory for when system is running
 * - Display to user that the Wizard is done yay
 * - Open the directory for them in a window so they see it's all good.
 * - Prompt to view the readme.txt
 */
public class CommandLineWizard {
	
	/**
	 * Shared logger for this class; used from the worker thread as well as from the Swing thread.
	 */
	private static Logger  _logger                   = DecimatorLogger.getLogger( CommandLineWizard.class.getName() );
	
	// Public Values
	public static String   TITLE                     = "Carrier Monitoring Command Line Wizard";
	/**
	 * Name of the folder appended to whatever parent the user picks. It is also quoted in the
	 * confirmation dialog, so changing it changes what the user is told.
	 */
	public static String   CHILD_DIR                 = "DecimatorCommandLine";
	
	// Private Values
	private static String  LOGS                      = "Logs";

	/**
	 * Launches the Wizard steps
	 * @param commandLineWizardMenuItemButton
	 * @param decimatorModel
	 * @param saveFileChooser
	 */
	public static void createCommandLineContents( final JButton commandLineWizardMenuItemButton, final DecimatorModel decimatorModel, final JFileChooser saveFileChooser ) {
		// If they have someMeasurements defined
		if ( decimatorModel.getCarrierMonitorModel().getMeasurementModel().getMeasurementOrderedNames().size() > 0 ) {
			// Display warning prompt
			if ( JOptionPane.showConfirmDialog( commandLineWizardMenuItemButton, CarrierMonitorMenuListBuilder.buildCarrierMonitoringCommandLineWizardTooltip() + "\n\nContinue?", TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION ) {
				// Second level of protection
				if ( JOptionPane.showConfirmDialog( commandLineWizardMenuItemButton, "In the next \"Save\" dialog, specify the parent folder where you wish to save your files for Decimator Command Line Carrier Monitoring.\n\nThe system will append a subdirectory \"" + CHILD_DIR + "\" to the end of the folder.\n\nContinue?", TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION ) {
					// If they selected a parent directory
					if ( saveFileChooser.showSaveDialog( commandLineWizardMenuItemButton ) == JFileChooser.APPROVE_OPTION ) {
						// Launch the next task in a new Thread
						CommandLineWizard.createCommandLineContentsThreaded( commandLineWizardMenuItemButton, decimatorModel, saveFileChooser.getSelectedFile() );
					}
				}
			}
		} else {
			// Display error prompt
			JOptionPane.showMessageDialog( commandLineWizardMenuItemButton, "No measurements defined.  Add at least one measurement.\n\nThen try running this Wizard again.", TITLE, JOptionPane.INFORMATION_MESSAGE );
		}
	}
	
	/**
	 * Starts the process full-force in a separate Thread
	 */
	private static void createCommandLineContentsThreaded( final JButton commandLineWizardMenuItemButton, final DecimatorModel decimatorModel, final File parentDirectory ) {
		// Do all the work in a new thread
		new Thread() {
			// Runs off the Swing thread so the download and file writes don't freeze the UI. Each
			// step runs only if the previous one returned true, so the directory exists before
			// anything is written into it. Every step except the Logs step shows its own error
			// dialog on failure. If the Logs step fails, the wizard simply stops without a
			// message. The Logs directory is created because the FileHandler pattern in
			// decimator.properties writes into it.
			public void run() {
				// Create the new directory for all the files
				final File dir = CommandLineWizard.createNewDirectory( parentDirectory );
				// If the directory is actually created
				if ( dir.exists() == true ) {
					// Downlod decimator.jar into directory
					if ( CommandLineWizard.downloadDecimatorJarIntoNewDirectory( dir, decimatorModel, commandLineWizardMenuItemButton ) == true ) {
						// Save project into directory
						if ( CommandLineWizard.saveProjectFileIntoNewDirectory( dir, decimatorModel, commandLineWizardMenuItemButton ) == true ) {
							// Create decimator.properties file within the directory
							if ( CommandLineWizard.createDecimatorPropertiesFileInNewDirectory( dir, commandLineWizardMenuItemButton ) == true ) {
								// Create start.bat, start.sh files within the directory
								if ( CommandLineWizard.createStartScriptsInNewDirectory( dir, decimatorModel, commandLineWizardMenuItemButton ) == true ) {
									// Create readme.txt file within the directory
									if ( CommandLineWizard.createReadmetxtInNewDirectory( dir, decimatorModel, commandLineWizardMenuItemButton ) == true ) {
										// Create Logs subdirectory for when system is running
										if ( CommandLineWizard.createLogSubDirectory( dir, commandLineWizardMenuItemButton ) == true ) {
											// Create GUI control back in the swing Thread
											SwingUtilities.invokeLater( new Runnable() {
												// Dialogs and Desktop calls are posted back to the
												// Swing thread because this code runs on the worker
												// thread.
												public void run() {
													// Display to user that the Wizard is done yay
													JOptionPane.showMessageDialog( commandLineWizardMenuItemButton, "Successfully created Decimator Command Line folder:\n\n" + dir.getAbsolutePath() + "\n\nOpening it for you.", TITLE, JOptionPane.INFORMATION_MESSAGE );
													// Kept in its own try so that failing to open the
													// folder still lets the readme prompt appear.
													try {
														// Open the directory for them in a window so they see it's all good.
														Desktop.getDesktop().open( dir );
													} catch ( IOException e ) {
														_logger.log( Level.SEVERE, e.getMessage(), e );
													}
													try {
														// Prompt to view the readme.txt
														if ( JOptionPane.showConfirmDialog( commandLineWizardMenuItemButton, "Do you wish to display the readme.txt?", TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION ) {
															// This name must match the file written by
															// createReadmetxtInNewDirectory.
															Desktop.getDesktop().open( new File( dir.getAbsolutePath(), "readme.txt" ) );
														}
													} catch ( IOException e ) {
														_logger.log( Level.SEVERE, e.getMessage(), e );
													}
												}
											});
										}
									}
								}
							}
						}
					}
				} else {
					// The check above tests whether the directory exists, not what mkdirs
					// returned, so a folder left from an earlier run is reused and its files are
					// overwritten.
					_logger.severe( "Could not create directory " + dir.getAbsolutePath() + "." );
					SwingUtilities.invokeLater( new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog( commandLineWizardMenuItemButton, "Could not create directory " + dir.getAbsolutePath() + ".", TITLE + " Error", JOptionPane.INFORMATION_MESSAGE );
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Creates the new directory if it doesn't exist
	 * @param parentDirectory
	 * @return the new directory
	 */
	private static File createNewDirectory( final File parentDirectory ) {
		// Create the new directory with the absolute path
		final File dir = new File( parentDirectory, CHILD_DIR );
		// mkdirs returns false when the folder already exists, so its result is ignored and the
		// caller checks exists() instead.
		dir.mkdirs();
		return dir;
	}

	/**
	 * Downloads the decimator.jar from the box to the new directory
	 * @param decimatorModel
	 */
	private static boolean downloadDecimatorJarIntoNewDirectory( final File dir, final DecimatorModel decimatorModel, final JButton commandLineWizardMenuItemButton ) {
		// The jar is fetched over HTTP from the card's IP address on Settings.WEB_PORT. This is
		// not the CardId port that the start scripts pass as -Port.
		boolean savedOk = false;
		// Get the IP address of the box
		final String ipAddress = ( (CardId) decimatorModel.getDesiredSettings().getSetting( SettingKey.CARD_ID ) ).getIpAddress();
		// Name of the file we will download
		final String file = "decimator.jar";
		// Create full url in a try/catch block
		try {
			// Download the file
			if ( SystemMenuListBuilder.downloadUrlToLocalFile( new URL( "http", ipAddress, (int) Settings.WEB_PORT, "/" + file ), new File( dir.getAbsolutePath(), file ) ) == true ) {
				// Mark downloaded ok
				savedOk = true;
			}
		} catch ( Exception e ) {
			// Any failure, including a malformed URL or a false return from the download, ends
			// with savedOk still false.
			_logger.log( Level.SEVERE, e.getMessage(), e );
		}
		// If the download fails
		if ( savedOk == false ) {
			// On failure the user is told which file and which host failed; the caller then stops
			// the remaining steps.
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog( commandLineWizardMenuItemButton, "Could not download " + file + " from " + ipAddress + ".", TITLE + " Error", JOptionPane.INFORMATION_MESSAGE );
				}
			});
		}
		return savedOk;
	}
	
	/**
	 * Saves the project file into the new directory
	 * @param decimatorModel
	 */
	private static boolean saveProjectFileIntoNewDirectory( final File dir, final DecimatorModel decimatorModel, final JButton commandLineWizardMenuItemButton ) {
		// writeDocument is given a null exception and returns the failure, so null means the write
		// succeeded.
		boolean savedOk = false;
		// Get a fileHandle to the new project file within the new directory
		final File projectFile = new File( dir, "myproject.xml" );
		// Holds the reason for a failed save
		Exception exception = null;
		try {
			// Attempt to write out the document to the designated file
			exception = SaveProjectSwingWorker.writeDocument( exception, SaveProjectSwingWorker.makeDoc( decimatorModel ), projectFile );
			// If we didn't get an exception
			if ( exception == null ) {
				// Mark savedOk
				savedOk = true;
			}
		} catch ( Exception e ) {
			// Set the Exception to e so we get the error message
			exception = e;
		}
		// If we failed to save the project file
		if ( savedOk == false ) {
			// When savedOk is false, exception is non-null: either writeDocument returned one or
			// the catch block set it.
			_logger.log( Level.SEVERE, exception.getMessage(), exception );
			// Create final reason we failed for the GUI thread to have access to it
			final Exception failureReason = exception;
			// Create GUI control back in the swing Thread
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					// Create a dialog to inform the user as to the failure
					JOptionPane.showMessageDialog( commandLineWizardMenuItemButton, "Failed to save " + projectFile.getAbsolutePath() + ".\nReason: " + failureReason.getMessage(), TITLE + " Error", JOptionPane.INFORMATION_MESSAGE );
				}
			});
		}
		return savedOk;
	}

	/**
	 * Create decimator.properties file within the directory
	 * @param dir
	 * @param commandLineWizardMenuItemButton
	 */
	private static boolean createDecimatorPropertiesFileInNewDirectory( final File dir, final JButton commandLineWizardMenuItemButton ) {
		// Get the system carriage return
		final String lineSeparator = System.getProperty( "line.separator" );
		// Create the StringBuilder with all the content
		StringBuilder sb = new StringBuilder();
		// This file is loaded through -Djava.util.logging.config.file in the start scripts. Lines
		// are joined with the line separator of the machine running the wizard.
		sb.append( "# Properties file which configures the operation of the JDK logging facility." + lineSeparator );
		sb.append( lineSeparator );
		sb.append( "# Global logging properties." + lineSeparator );
		sb.append( "# The set of handlers to be loaded upon startup." + lineSeparator );
		sb.append( "# Comma - separated list of class names." + lineSeparator );
		sb.append( "handlers=java.util.logging.FileHandler" + lineSeparator );
		sb.append( lineSeparator );
		sb.append( "# Default global logging level." + lineSeparator );
		sb.append( "# Loggers and Handlers may override this level" + lineSeparator );
		sb.append( "# Can be 'SEVERE','WARNING','INFO','CONFIG','FINE','FINER',FINEST'" + lineSeparator );
		sb.append( ".level=INFO" + lineSeparator );
		sb.append( lineSeparator );
		sb.append( "# Naming style for the output file and location." + lineSeparator );
		sb.append( "# The output file is placed in the log directory relative to this directory " + lineSeparator );
		// The relative ./Logs path resolves against the working directory of the started JVM, so
		// the scripts have to be run from the generated folder. %u is the number FileHandler uses
		// to keep concurrent instances apart.
		sb.append( "java.util.logging.FileHandler.pattern=./" + LOGS + "/Decimator%u.txt" + lineSeparator );
		sb.append( "# Another option is to use the 'user.home' System property %h as shown below:" + lineSeparator );
		sb.append( "#java.util.logging.FileHandler.pattern=%h/DecimatorLogs/Decimator%u.txt" + lineSeparator );
		sb.append( lineSeparator );
		sb.append( "# Limiting size of each log output file in bytes:" + lineSeparator );
		// At 50,000,000 bytes per file and a count of 20, rotated logs take at most about
		// 1,000,000,000 bytes.
		sb.append( "java.util.logging.FileHandler.limit=50000000" + lineSeparator );
		sb.append( lineSeparator );
		sb.append( "# Number of output files to cycle through, by appending an integer to the base file name:" + lineSeparator );
		sb.append( "java.util.logging.FileHandler.count=20" + lineSeparator );
		sb.append( lineSeparator );
		sb.append( "# Style of output (Simple or XML):" + lineSeparator );
		sb.append( "java.util.logging.FileHandler.formatter=java.util.logging.SimpleFormatter" + lineSeparator );
		// SimpleFormatter arguments are 1 date, 2 source, 4 level, 5 message and 6 thrown. The %n
		// ends each log record, and lineSeparator ends the property line.
		sb.append( "java.util.logging.SimpleFormatter.format=[%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS] %5$s {%2$s [%4$s]} %6$s%n" + lineSeparator );
		sb.append( lineSeparator );
		// Write the file to disk
		final File propertiesFile = new File( dir, "decimator.properties" );
		return CommandLineWizard.writeFile( propertiesFile, commandLineWizardMenuItemButton, sb.toString() );
	}

	/**
	 * Create start.bat, start.sh files within the directory
	 * @param dir
	 * @param decimatorModel
	 * @param commandLineWizardMenuItemButton
	 */
	private static boolean createStartScriptsInNewDirectory( final File dir, final DecimatorModel decimatorModel, final JButton commandLineWizardMenuItemButton ) {
		// Get the IP address of the box
		final CardId cardId = (CardId) decimatorModel.getDesiredSettings().getSetting( SettingKey.CARD_ID );
		// The CardId port is used for -Port in the scripts, separately from the web port used for
		// the download.
		final String ipAddress = cardId.getIpAddress();
		final int port = cardId.getPort();
		// Get the system carriage return
		final String lineSeparator = System.getProperty( "line.separator" );
		// Create the StringBuilder with all the content
		StringBuilder runLine = new StringBuilder();
		// One run line is shared by start.bat and start.sh. The jar, properties and project file
		// names are relative, so they must match the names written by the other steps and resolve
		// against the directory the script is started from.
		runLine.append( "java" + ' ' );
		runLine.append( "-Djava.util.logging.config.file=decimator.properties" + ' ');
		runLine.append( "-cp decimator.jar com.pellevex.decimator.CarrierMonitoring" + ' ');
		runLine.append( "-IpAddress" + ' ');
		runLine.append( ipAddress ).append( ' ' );
		runLine.append( "-Port" ).append( ' ' );
		runLine.append( String.valueOf( port ) ).append( ' ' );
		runLine.append( "-ProjectFile myproject.xml" );
		runLine.append( lineSeparator );
		// Create the data lines for start.bat
		final StringBuilder bat = new StringBuilder();
		bat.append( "@ECHO OFF" );
		bat.append( lineSeparator );
		bat.append( "ECHO Output going to ./" + LOGS + " subdirectory" );
		bat.append( lineSeparator );
		bat.append( "REM Add '-hideUI' to the end of the run line below if you want to suppress the Carrier Watch UI.");
		bat.append( lineSeparator );
		bat.append( "REM The Carrier Watch screen will be displayed by default (if you have a license).");
		bat.append( lineSeparator );
		bat.append( "REM This allows you to run in a pure headless environment.");
		bat.append( lineSeparator );
		bat.append( runLine.toString() );
		// Write the file to disk
		final File batFile = new File( dir, "start.bat" );
		// The result is kept rather than returned right away, so start.sh is still attempted when
		// start.bat fails, and both failures get a dialog.
		boolean rc = CommandLineWizard.writeFile( batFile, commandLineWizardMenuItemButton, bat.toString() );
		// Create the data lines for start.sh
		StringBuilder sh = new StringBuilder();
		sh.append( "#!/bin/bash" );
		sh.append( lineSeparator );
		sh.append( "echo \"Output going to ./" + LOGS + " subdirectory\"" );
		sh.append( lineSeparator );
		sh.append( "# Add '-hideUI' to the end of the run line below if you want to suppress the Carrier Watch UI.");
		sh.append( lineSeparator );
		sh.append( "# The Carrier Watch screen will be displayed by default (if you have a license).");
		sh.append( lineSeparator );
		sh.append( "# This allows you to run in a pure headless environment.");
		sh.append( lineSeparator );
		sh.append( runLine.toString() );
		// Write the file to disk
		final File shFile = new File( dir, "start.sh" );
		// File.setExecutable(true) with one argument sets only the owner's execute bit, and it is
		// applied only after the write succeeds.
		boolean rc2 = CommandLineWizard.writeFile( shFile, commandLineWizardMenuItemButton, sh.toString() );
		// If it wrote ok, update its permissions
		if ( rc2 == true ) {
			// Set the writable to true
			shFile.setWritable(true);
			// Set the executable to true
			shFile.setExecutable(true);
		}
		// Return whether or not we wrote both files ok
		return ( rc == true ) && ( rc2 == true );
	}

	/**
	 * Create readme.txt file within the directory
	 * @param dir
	 * @param decimatorModel
	 * @param commandLineWizardMenuItemButton
	 */
	private static boolean createReadmetxtInNewDirectory( final File dir, final DecimatorModel decimatorModel, final JButton commandLineWizardMenuItemButton ) {
		// Get the system carriage return
		final String lineSeparator = System.getProperty( "line.separator" );
		// Create the StringBuilder with all the content
		StringBuilder readme = new StringBuilder();
		// This list should match the files and folder the wizard actually creates.
		readme.append( "Decimator Command Line Carrier Monitoring" ).append( lineSeparator );
		readme.append( "=========================================" ).append( lineSeparator );
		readme.append( lineSeparator );
		readme.append( "This directory contains all the data to run Decimator Carrier Monitoring from the command line." ).append( lineSeparator );
		readme.append( "It includes the following content:" ).append( lineSeparator );
		readme.append( "- decimator.jar          (Java Decimator application with carrier monitoring)" ).append( lineSeparator );
		readme.append( "- myproject.xml          (project file with all the measurements)" ).append( lineSeparator );
		readme.append( "- decimator.properties   (log file configuration controls log output to the logs directory)" ).append( lineSeparator );
		readme.append( "- start.bat              (Windows batch file to run Carrier Monitoring from the command line)" ).append( lineSeparator );
		readme.append( "- start.sh               (Linux shell script to run Carrier Monitoring from the command line)" ).append( lineSeparator );
		readme.append( "- readme.txt             (This file)" ).append( lineSeparator );
		readme.append( "- Logs                   (Directory where the log files go when running, you can view the contents to ensure things are running correctly)" ).append( lineSeparator );
		readme.append( lineSeparator );
		readme.append( "Run either start.bat or start.sh depending on your operating system to start Carrier Monitoring.").append( lineSeparator );
		readme.append( "The task will take a total of 20 to 30 seconds to:").append( lineSeparator );
		readme.append( "- connect to the Decimator hardware,").append( lineSeparator );
		readme.append( "- parse the project file myproject.xml,").append( lineSeparator );
		readme.append( "- and start monitoring your carriers.").append( lineSeparator );
		readme.append( lineSeparator );
		readme.append( "Add '-hideUI' to the end of the run line in start.sh or start.bat if you want to suppress the Carrier Watch UI.").append( lineSeparator );
		readme.append( "The Carrier Watch screen will be displayed by default (if you have a license).").append( lineSeparator );
		readme.append( "This allows you to run in a pure headless environment.").append( lineSeparator );
		// Write the file to disk
		final File readmeFile = new File( dir, "readme.txt" );
		return CommandLineWizard.writeFile( readmeFile, commandLineWizardMenuItemButton, readme.toString() );
	}
	
	/**
	 * Create Logs subdirectory for when system is running
	 * @param dir
	 * @param commandLineWizardMenuItemButton
	 */
	private static boolean createLogSubDirectory( final File dir, final JButton commandLineWizardMenuItemButton ) {
		// Create the File handle
		final File logDir = new File( dir.getAbsolutePath(), LOGS );
		// Create the directory/directories as necessary
		logDir.mkdirs();
		// Return whether the directory exists or not
		return logDir.exists();
	}

	/**
	 * Writes the given text to the file as is
	 * @param file
	 * @param commandLineWizardMenuItemButton
	 * @param data
	 */
	private static boolean writeFile( final File file, final JButton commandLineWizardMenuItemButton, final String data ) {
		// Returns true only if the whole string was handed to the writer. FileWriter replaces an
		// existing file and uses the platform default charset.
		boolean rc = false;
		// Create the writer in a try/catch block
		BufferedWriter oFile = null;
		try {
			// Save the file
			oFile = new BufferedWriter( new FileWriter( file.getAbsolutePath() ) );
			oFile.write( data );
			// Mark rc as ok
			rc = true;
		} catch ( IOException e ) {
			// Posted to the Swing thread because writeFile is called from the wizard's worker
			// thread.
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog( commandLineWizardMenuItemButton, "Could not write " + file.getAbsolutePath() + ".", TITLE + " Error", JOptionPane.INFORMATION_MESSAGE );
				}
			});
		} finally {
			// Closing in finally releases the file handle even when the write threw.
			try {
				if ( oFile != null ) {
					oFile.close();
				}
			} catch ( IOException e ) {
				// Do nothing
			}
		}
		return rc;
	}
}
