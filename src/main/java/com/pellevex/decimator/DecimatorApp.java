package com.pellevex.decimator;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.util.AppType;
import com.pellevex.decimator.util.AppTypeManager;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.ui.ConnectDialog;
import com.pellevex.decimator.view.ui.DecimatorFrame;
import com.pellevex.decimator.view.ui.DecimatorLoggingSupport;
import com.pellevex.decimator.view.ui.DecimatorPanel;
import com.pellevex.decimator.view.ui.DecimatorSplashScreenFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Entry point of the spectrum analyzer client. Startup shows a splash screen, checks the JRE, then
 * loops until a connection to a card succeeds or the user cancels the connect dialog.
 */
public class DecimatorApp
{
	private static final String COMMAND_LINE_ARG_IP_ADDRESS = "IpAddress";
	private static final String COMMAND_LINE_ARG_PORT = "Port";
	
	private DecimatorMvcCreator _decimatorMvcCreator;
	
	private static Logger _logger = DecimatorLogger.getLogger(DecimatorApp.class.getName());

	public DecimatorApp(String[] args)
	{
		startup(args);
	}
	
	public static void main(String[] args)
	{
		new DecimatorApp(args);
	}
	
	private CardId parseCommandLineForCardId(String[] args)
	{
		// Check command line to see if IpAddress and Port have been specified
		boolean haveIpAddress = false;
		String ipAddress = null;
		boolean havePort = false;
		int port = -1;
		CardId desiredCardId = null;
		for (int j=0;j<args.length;j++)
		{
			// Command line arg, is split into key=value pairs
			String amper[] = args[j].split("&");
			for (String ap : amper)
			{
				// Split each key=value pair into key and value
				String eq[] = ap.split("=");
				if (eq.length == 2)
				{
					if (eq[0].equalsIgnoreCase(COMMAND_LINE_ARG_IP_ADDRESS))
					{
						ipAddress = eq[1];
						haveIpAddress = true;
					}
					else if (eq[0].equalsIgnoreCase(COMMAND_LINE_ARG_PORT))
					{
						port = Integer.valueOf(eq[1]);
						havePort = true;
					}
				}
			}
		}
		if (haveIpAddress && havePort)
		{
			// Have both ip address and port in the command line, create a card id from the info
			desiredCardId = new CardId(ipAddress, port);
		}
		return desiredCardId;
	}

	private void startup(String[] args)
	{	
		DecimatorLoggingSupport.init();

		_logger.info("===== Starting Decimator application with command line: " + Arrays.toString(args));

		// Constructing initializes the look and feel and properties
		new DecimatorMvcCreator();
	
		// create splash screen and show it
		final DecimatorSplashScreenFrame decimatorSplashScreenFrame = new DecimatorSplashScreenFrame();
		decimatorSplashScreenFrame.setVisible(true);
		
		// Make sure this instance is running a spectrum analyzer version
		AppTypeManager.instance().setAppType(AppType.SPECTRUM_ANALYZER);
		
		// Set Look and Feel and other properties, just in case they had changed since construction
		DecimatorMvcCreator.initLookAndFeelAndProperties();
		
		// Check the installed version of the JRE
		DecimatorMvcCreator.JavaVersionCheck javaVersionCheck = DecimatorMvcCreator.verifyJre();
		if (javaVersionCheck.isPassed())
		{
			// Add a shutdown hook
			addShutdownHook();
			
			// Create the Decimator Frame, since the JRE is ok
			final DecimatorFrame decimatorFrame = new DecimatorFrame();

			// Parse command line
			String statusText = "Reading command line...";
			decimatorSplashScreenFrame.setStatusText(statusText);
			_logger.info(statusText);
			// Only the first argument is passed on as the raw query string, both to the URL built
			// below and to the splash log. Any further arguments are read only by
			// parseCommandLineForCardId.
			String rawCommandLine = "";
			if (args.length > 0)
			{
				rawCommandLine = args[0];
			}
			logOutputToScreenAndLogFile(decimatorSplashScreenFrame, "Command line = [" + rawCommandLine + "]");
			
			// Setup Connection to Decimator
			// Parse command line and attempt to extract an ipAddress and port number
			CardId desiredCardId = parseCommandLineForCardId(args);

			// Now prompt for ip address and port if the command line didn't yield an ip address and port
			// or if the connection to the specified values was not possible
			ConnectDialog dlg = new ConnectDialog(decimatorFrame);
			boolean connected = false;
			// Each pass either connects, or drops desiredCardId so the dialog is shown again.
			// Cancelling the dialog leaves it null, and the process then exits.
			while (! connected)
			{
				if (desiredCardId == null)
				{
					// Prompt user
					logOutputToScreenAndLogFile(decimatorSplashScreenFrame, "Prompting for IP Address and Port...");
					dlg.showDialog();
					if (dlg.clickedOK())
					{
						desiredCardId = dlg.getCardId();
					}
				}

				// Check to see if we have a connection
				if (desiredCardId != null)
				{
					String tryIpAddress = desiredCardId.getIpAddress();
					int tryPort = desiredCardId.getPort();

					// Try to connect
					logOutputToScreenAndLogFile(decimatorSplashScreenFrame, "Attempting to connect to " + tryIpAddress + ", " + tryPort);
					logOutputToScreenAndLogFile(decimatorSplashScreenFrame, "Please wait..");
					
					// Make a new MVC and setup its model and controller
					DecimatorMvcCreator finalDecimatorMvcCreator = new DecimatorMvcCreator();
					_decimatorMvcCreator = finalDecimatorMvcCreator;
					
					// The port travels separately as the default-port override, while the host and
					// the raw query string form a URL that DecimatorMvcCreator.init parses for
					// settings. The port tried goes last, so on a retry the dialog's port wins over
					// a Port in the command line.
					String tryUrl = "http://" + tryIpAddress + "/index.html?" + rawCommandLine + "&" + COMMAND_LINE_ARG_PORT + "=" + tryPort;
					finalDecimatorMvcCreator.init(tryUrl, tryPort);

					// Loop until the controller indicates connection success or failure
					connected = ensureConnected(tryIpAddress, finalDecimatorMvcCreator.getDecimatorController(), decimatorSplashScreenFrame);
					if (connected)
					{
						logOutputToScreenAndLogFile(decimatorSplashScreenFrame, "SUCCESS CONNECTED TO = " + tryIpAddress + ", " + tryPort);
	
						// Save the parameters in the recent list since they worked
						dlg.saveRecentData(desiredCardId);
						dlg.dispose();
	
						// A final copy is needed because desiredCardId is reassigned in the loop
						// and cannot be captured by the anonymous Runnable.
						final CardId finalCardId = desiredCardId;
						
						// Construct Frame on Event Dispatch thread
						SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run()
							{
								decimatorSplashScreenFrame.appendStatusText("Showing Desktop");

								initAndShowDecimatorFrame(decimatorFrame, finalDecimatorMvcCreator.getView(), finalCardId);
								
								decimatorSplashScreenFrame.setVisible(false);
							}
						});
					}
					else
					{
						logOutputToScreenAndLogFile(decimatorSplashScreenFrame, "FAILED TO CONNECT TO = " + tryIpAddress + ", " + tryPort);
						desiredCardId = null;
						finalDecimatorMvcCreator.destroy();
					}
				}
				else
				{
					// Give up
					_logger.info("Calling system exit ( 0 )");
					System.exit(0);
				}
			}
		}
		else
		{
			// JRE version is not ok, just tell the user and don't try to construct anything
			_logger.info(javaVersionCheck.getErrorMsg());
		}
	}
	
	/**
	 * The splash text is updated on the Event Dispatch Thread, so this is safe to call from the
	 * startup thread. The log line is written immediately, so log order may run ahead of the
	 * screen.
	 */
	private void logOutputToScreenAndLogFile(final DecimatorSplashScreenFrame decimatorSplashScreenFrame, final String str)
	{
		// Show string in a text area on the splash screen Frame
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run()
			{
				decimatorSplashScreenFrame.appendStatusText(str);
			}
		});
		
		// Log string for posterity
		_logger.info(str);
	}
	
	/**
	 * Polls every 500 ms for at most 11 checks, about 5.5 seconds, before reporting failure. An
	 * interrupted sleep is ignored and simply counts as one check.
	 */
	private boolean ensureConnected(String ipAddress, Decimator decimatorController, DecimatorSplashScreenFrame decimatorSplashScreenFrame)
	{
		boolean connected = false;
		int connectCheckTries = 0;
		while (! connected)
		{
			connectCheckTries++;

			// Need to sleep, to give socket time to connect
			try
			{
				Thread.sleep(500);
			}
			catch (Exception e) {}
			
			logOutputToScreenAndLogFile(decimatorSplashScreenFrame, "Checking connection to " + ipAddress + ", attempt " + connectCheckTries);

			connected = decimatorController.isConnected();
			if (connected || connectCheckTries > 10)
			{
				// Have connected or looked unsuccessfully for long enough
				break;
			}
		}
		return connected;
	}
	
	private void initAndShowDecimatorFrame(final DecimatorFrame decimatorFrame, DecimatorPanel decimatorPanel, final CardId cardId)
	{
        // Initialize frame
        decimatorFrame.init(decimatorPanel, cardId);
        
        // Add a window listener to handle shutting down
        decimatorFrame.addWindowListener( new WindowAdapter() {
     		
			@Override
			public void windowClosing(WindowEvent e)
            {
				super.windowClosing(e);

				// Hide and dispose of the main frame
				// This allows the shutdown process to begin
				decimatorFrame.setVisible(false);
			    decimatorFrame.dispose();
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
				super.windowClosed(e);
				
				// Shutdown the application
				shutdown();

				// Done shutting down, exit
				System.exit(0);
            }
		});

        // Show the frame
        decimatorFrame.setVisible(true);
	}

	private void addShutdownHook()
	{
		try
		{
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());
		}
		catch (Throwable t)
		{
			_logger.log(Level.SEVERE, "Could not add Shutdown hook.", t);
		}
	}
	
	private void shutdown()
	{
		_logger.info("Shutdown hook, called.  Cleaning up.");
		
		// Do an orderly shutdown of the MVC
		if (_decimatorMvcCreator != null)
		{
	    	_decimatorMvcCreator.destroy();
		}
	}
	
	/**
	 * Covers termination paths that skip windowClosed, such as a console interrupt or the
	 * System.exit in the give-up branch.
	 */
	private class ShutdownHook extends Thread
	{
	    @Override
	    public void run()
	    {
	    	shutdown();
	    }
	}

}
