package com.pellevex.decimator;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.transaction.QueryStringTransaction;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.DecimatorModelListener;
import com.pellevex.decimator.model.parameters.ParameterParser;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.util.PropertiesManager;
import com.pellevex.decimator.view.menu.saveopen.ProjectOpener;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Builds and owns one model, controller and view set for a single connection attempt. It also acts
 * as the model listener that forwards events to the panel once the panel exists.
 */
public class DecimatorMvcCreator implements DecimatorModelListener
{
	/**
	 * Compared as a plain string, not numerically. For example, "1.10.0" sorts before "1.6.0_10"
	 * and would be rejected, while "1.7.0_67" passes.
	 */
	private static final String MIN_JAVA_VERSION = "1.6.0_10";

	private DecimatorPanel _decimatorPanel;
	private Decimator _decimator;
	private DecimatorModel _dm;
	/**
	 * A session id is taken when the object is created, so each creator, including one per retry,
	 * gets its own id.
	 */
	private SessionId _sessionId = Decimator.getNextSessionId();
	private boolean _destroying = false;
	private CountDownLatch _destroyCountDownLatch = new CountDownLatch(1);
	private Logger _logger = DecimatorLogger.getLogger(DecimatorMvcCreator.class.getName());

	private QueryStringTransaction _queryStringTransaction = null;
	/**
	 * These flags are set in init and consumed exactly once by connected() via compareAndSet. A
	 * reconnect later therefore does not resend the query string or reload the project.
	 */
	private AtomicBoolean _needToSendQueryStringAtStartup = new AtomicBoolean(false);
	private AtomicBoolean _needToLoadProjectFileAtStartup = new AtomicBoolean(false);
	private AtomicReference<URL> _projectUrl = new AtomicReference<URL>(null);
	
	public static class JavaVersionCheck
	{
		private boolean _passed = false;
		private String _errorMsg = null;
		
		public JavaVersionCheck(boolean passed, String errorMsg)
		{
			_passed = passed;
			_errorMsg = errorMsg;
		}

		public boolean isPassed()
		{
			return _passed;
		}

		public String getErrorMsg()
		{
			return _errorMsg;
		}
	}
	
	public DecimatorMvcCreator()
	{
		initLookAndFeelAndProperties();
	}
	
	public static void initLookAndFeelAndProperties()
	{
		setLookAndFeel();
		initProperties();
	}

	private static void initProperties()
	{
		try {
			PropertiesManager.instance("com.pellevex.decimator.properties.ResourceProperties");
		} catch (Exception e) {
		}
	}
	
    private static void setLookAndFeel()
    {
    	// Set Swing Nimbus Look And Feel
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
        } catch (Exception E) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception E1) {
            }
        }
    }
    
	public void init(String rawCommandLine, Integer useThisPortNumberIfDefaulted)
	{
		System.out.println("Java version is equal to "+ System.getProperty("java.version"));

		// Set default locale if possible
		setDefaultLocale();

		_destroying = false;

		List<Setting> settingsSettableViaCommandLine = parseCommandLine(rawCommandLine);
		
		_projectUrl.set(parseCommandLineForProjectFile(rawCommandLine));
		
		Settings cl = new Settings();
		cl.setSettings(settingsSettableViaCommandLine, false);
		CardId desiredCardId = (CardId) cl.getSetting(SettingKey.CARD_ID);
		// 9784 is compared as the port a card id carries when the command line gives none. Only
		// then does the caller's port replace it, so an explicit port on the command line wins.
		if (desiredCardId.getPort() == 9784)
		{
			if (useThisPortNumberIfDefaulted != null)
			{
				// Application specified an alternate default port number
				// Update the settings list and the cardId
				
				// Find the card id entry in the settings list
				Setting cardIdSetting = null;
				for (Setting setting : settingsSettableViaCommandLine)
				{
					if (setting.getKey() == SettingKey.CARD_ID)
					{
						cardIdSetting = setting;
						break;
					}
				}
				if (cardIdSetting != null)
				{
					// Remove new default port value from settings list
					settingsSettableViaCommandLine.remove(cardIdSetting);

					// Recreate cardId using user specified default port number
					desiredCardId = new CardId(desiredCardId.getIpAddress(), useThisPortNumberIfDefaulted);
					
					// Add custom default port back to settings list
					settingsSettableViaCommandLine.add(desiredCardId);
				}
			}
		}
				
		// Initialize model, controller and view
		initModel();
		initController();
		initView(desiredCardId);	
		
		// With a project URL, command-line settings are not pushed to the card. The project file
		// is loaded after connect instead.
		if (_projectUrl.get() == null)
		{
			_needToSendQueryStringAtStartup.set(true);
			
			// Copy any command line parameters to the model
			// Note: since the settings have come from the command line, don't specify 'fromUser'
			_dm.getDesiredSettings().setSetting(desiredCardId, false);
			Settings desiredSettings = _dm.getDesiredSettings();
		
			// Request the desired settings
			_decimator.setDesiredSettings(desiredSettings);
		
			// Create a query string
			_queryStringTransaction = new QueryStringTransaction(_decimator, _sessionId, _dm, settingsSettableViaCommandLine);
		}
		else
		{
			_needToLoadProjectFileAtStartup.set(true);
		}
		
		// Connect to the Decimator
		_decimator.connect(desiredCardId, _sessionId);
	}
	
	/**
	 * This overload sets up only the model and controller, with no view and no connection.
	 */
	public void init()
	{
		System.out.println("Java version is equal to "+ System.getProperty("java.version"));

		// Set default locale if possible
		setDefaultLocale();

		_destroying = false;
		
		// Initialize model and controller
		initModel();
		initController();
	}
	
	public List<Setting> parseCommandLine(String rawCommandLine)
	{
		// Retrieve command line from parameter
		// Parse command line and apply it to the default settings
		List<Setting> commandLineSettings = ParameterParser.parseToList(rawCommandLine);
		List<Setting> settingsSettableViaCommandLine = ParameterParser.merge(Settings.getDefault(), commandLineSettings);
	    return settingsSettableViaCommandLine;
	}

	public URL parseCommandLineForProjectFile(String rawCommandLine)
	{
		// Parse command line for project file
		URL projectUrl = ParameterParser.parseForProjectFile(rawCommandLine);
	    return projectUrl;
	}

	/**
	 * This can be called more than once, for example by a retry, by windowClosed and by the
	 * shutdown hook. If the card is still connected, it turns off auto-reconnect and then waits in
	 * 1-second slices, up to 11 of them, for connectionLost to release the latch.
	 */
	public void destroy()
	{
		_logger.info("Destroy");
		if (_decimator != null)
		{
			// Set destroying
			_destroying = true;
			
			if (_decimator.isConnected())
			{
				_logger.info("Disconnecting");
				_decimator.setAutoReconnect(false);
				_decimator.disconnect();
				// Attempts to await connectionLost callback
				int count = 0;
				do
				{
					try
					{
						// Wait one second
						count++;
						_logger.info("Waiting for disconnect for a second");
						// A new latch is created for each wait. A connectionLost that arrives
						// between creating the latch and calling await still counts it down, but
						// one that arrives after the loop has ended is ignored.
						_destroyCountDownLatch = new CountDownLatch(1);
						_destroyCountDownLatch.await(1000, TimeUnit.MILLISECONDS);
					}
					catch (InterruptedException e)
					{
					}
				} while (_decimator.isConnected() && count <= 10);
			}
			_logger.info("Stopping the Queue");
			_decimator.stopQueue();
		}
	}

	private void setDefaultLocale()
	{
		try
		{
			Locale.setDefault(new Locale("en", "CA"));
		}
		catch (Exception e)
		{
			try
			{
				Locale.setDefault(new Locale("en", "US"));
			}
			catch (Exception e1)
			{
			}
		}
	}
	
	private void initModel()
	{
		_dm = new DecimatorModel(this);
		
		// _dm is a listener of the virtual keyboard
		VirtualKeyboard.init(_dm);
	}
	
	private void initController()
	{
		_decimator = new Decimator(true);
		_decimator.addDecimatorControllerListener(_dm);
	}
	
	private void initView(CardId desiredCardId)
	{
		// Initialize view
		_decimatorPanel = new DecimatorPanel(_decimator, _dm, _sessionId, desiredCardId);

		// Make sure the settings are updated to show requested and actual values
		_dm.getDesiredSettings().fireSettingsChanged();
		_dm.getActualSettings().fireSettingsChanged();

		_decimatorPanel.updateViews();
	}

	/**
	 * Verifies that the JRE is of an acceptable version
	 * @return A JavaVersionCheck telling whether the JRE is ok, with an error message if it is not
	 */
	public static JavaVersionCheck verifyJre()
	{
		JavaVersionCheck obj = null;
		
		String version = System.getProperty("java.version");
		if (! isJreVersionOk(version))
		{
			obj = new JavaVersionCheck(false, "<html>"
					+ "<em>Unsupported Version</em><br>"
					+ "Your browser requires JRE Version " + MIN_JAVA_VERSION + " or later to run this application.<br>"
					+ "Reported version: " + version
					+ "</html>");
		}
		
		// Create a passing JavaVersionCheck object if the version was ok, and return it
		if (obj == null)
		{
			obj = new JavaVersionCheck(true, null);
		}
		return obj;
	}
	
	/**
	 * @return True if the specified JRE version is acceptable, false otherwise
	 */
	private static boolean isJreVersionOk(String testJreVersion)
	{
		// Java version reported in the form of 1.6.0_26, 1.7.0_67, etc.
		// Version is ok if testJreVersion >= MIN_JAVA_VERSION
		
		boolean ok = true;
		
		// This is a lexicographic comparison, so "1.6.0_9" sorts after "1.6.0_10" and passes.
		if (testJreVersion.compareTo(MIN_JAVA_VERSION) < 0)
		{
			ok = false;
		}
		
		return ok;
	}

	// Begin Decimator Model Interface implementation
	
	@Override
	public void connected()
	{
		if (_decimatorPanel != null)
		{
			_decimatorPanel.connected();
		}

		// Send query string if needed
		if (_needToSendQueryStringAtStartup.compareAndSet(true, false))
		{
			new Thread()
			{
				public void run()
				{
					try
					{
						// Give the socket some time to settle
						_logger.info("Waiting for 500 ms before adding query string");
						Thread.sleep(500);
					}
					catch (Exception e)
					{
					}
					_decimator.addTransaction(_queryStringTransaction);
					
					// Wait for the query string to be processed
					try
					{
						_logger.info("Waiting for 500 ms before to let query string complete");
						Thread.sleep(500);
					}
					catch (Exception e)
					{
					}

					// The panel is touched only on the Event Dispatch Thread. It may still be null
					// if connected() arrives before initView, so it is checked first.
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							// Check the screens for any that need the overview data refreshed to show the newly acquired trace
							if (_decimatorPanel != null)
							{
								_decimatorPanel.getScreenPanel().refreshOverviewIfNeeded();
							}
						}
					});
				}
			}.start();
		}
		
		// Load project file if needed
		if (_needToLoadProjectFileAtStartup.compareAndSet(true, false))
		{
			new Thread()
			{
				public void run()
				{
					try
					{
						// Give the socket some time to settle
						_logger.info("Waiting for 500 ms before loading project file");
						Thread.sleep(500);
					}
					catch (Exception e)
					{
					}
					ProjectOpener projectOpener = new ProjectOpener(_dm, _decimator, _sessionId);
					boolean projectLoadedOk = projectOpener.parseAndLoadProjectFile(_projectUrl.get(), true);
					if (projectLoadedOk)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								if (_decimatorPanel != null)
								{
									_decimatorPanel.getScreenPanel().setProjectFile(new File(_projectUrl.get().getPath()));
									_decimatorPanel.getScreenPanel().showCarrierWatchIfNeeded();
									_decimatorPanel.getScreenPanel().refreshOverviewIfNeeded();
								}
							}
						});
					}
				}
			}.start();
		}
	}

	@Override
	public void connectionLost(String cause)
	{
		if (_decimatorPanel != null)
		{
			_decimatorPanel.connectionLost(cause);
		}
		
		// The latch is released only while destroy() is waiting, so a normal connection loss does
		// not count it down.
		if (_destroying)
		{
			_destroyCountDownLatch.countDown();
		}
	}

	@Override
	public void settingsRxd(List<Setting> settingList)
	{
		if (_decimatorPanel != null)
		{
			_decimatorPanel.settingsRxd(settingList);
		}
	}
	
	@Override
	public void traceChanged()
	{
		if (_decimatorPanel != null)
		{
			_decimatorPanel.traceChanged();
		}
	}

	@Override
	public void rxError(String errorText)
	{
		if (_decimatorPanel != null)
		{
			_decimatorPanel.rxError(errorText);
		}
	}

	@Override
	public void traceAcquisitionTimedOut()
	{
		if (_decimatorPanel != null)
		{
			_decimatorPanel.traceAcquisitionTimedOut();
		}
	}

	@Override
	public void traceBeingAcquired(long duration)
	{
		if (_decimatorPanel != null)
		{
			_decimatorPanel.traceBeingAcquired(duration);
		}
	}
	
	@Override
	public void locked(String msg)
	{
		if (_decimatorPanel != null)
		{
			_decimatorPanel.locked(msg);
		}
	}

	@Override
	public void unlocked()
	{
		if (_decimatorPanel != null)
		{
			_decimatorPanel.unlocked();
		}
	}

	@Override
	public void licensedFeaturesRxd()
	{
		if (_decimatorPanel != null)
		{
			_decimatorPanel.licensedFeaturesRxd();
		}
	}

	// End Decimator Model Interface implementation
	
	public DecimatorPanel getView()
	{
		return _decimatorPanel;
	}
	
	public DecimatorModel getDecimatorModel()
	{
		return _dm;
	}

	public Decimator getDecimatorController()
	{
		return _decimator;
	}

	public SessionId getSessionId()
	{
		return _sessionId;
	}

}
