/*
 * Runs carrier monitoring against one card: it reads the card address, port and project file from
 * the command line, then builds the model, controller and player and connects, with a Carrier
 * Watch window unless -hideUI is given. Controller callbacks drive everything after that. The
 * first STATUS setting of each connection queues a ConnectRunnable on a single worker thread. That
 * task waits, loads the project once, and plays the current measurement, or the first one if none
 * is set yet. The atomic flags _started and _modelLoaded, and _currentMeasurement, carry state
 * across reconnects, and a locked card or a failed load ends the process.
 */
package com.pellevex.decimator;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.DecimatorControllerListener;
import com.pellevex.decimator.controller.carriermonitor.CarrierMonitorPlayer;
import com.pellevex.decimator.controller.carriermonitor.CarrierMonitorPlayerListener;
import com.pellevex.decimator.controller.carriermonitor.snmp.SnmpNotifier;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.snmp.SnmpModel;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestination;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestinations;
import com.pellevex.decimator.model.iqdata.IqData;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.util.AppType;
import com.pellevex.decimator.util.AppTypeManager;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.menu.carriermonitor.CarrierWatchViewer;
import com.pellevex.decimator.view.menu.saveopen.ProjectOpener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Registered as a listener on both the controller and the player inside startup, so every callback
 * below assumes startup has completed.
 */
public class CarrierMonitoring implements DecimatorControllerListener, CarrierMonitorPlayerListener
{
	/**
	 * The first three options are required and matched in any case; -hideUI is also
	 * case-insensitive, but -Proxy only matches exactly as written.
	 */
	private static final String COMMAND_LINE_ARG_IP_ADDRESS = "-IpAddress";
	private static final String COMMAND_LINE_ARG_PORT = "-Port";
	private static final String COMMAND_LINE_ARG_PROJECT_FILE = "-ProjectFile";
	private static final String COMMAND_LINE_ARG_HIDE_UI = "-hideUI";
	private static final String COMMAND_LINE_ARG_PROXY = "-Proxy";
	
	/**
	 * Assigned in startup before the shutdown hook is registered, so the hook always finds a
	 * creator.
	 */
	private AtomicReference<DecimatorMvcCreator> _decimatorMvcCreator = null;
	/**
	 * Stays null unless parseCommandLine succeeds, and startup runs only in that case.
	 */
	private AtomicReference<File> _projectFile = null;
	private CardId _cardId = null;
	/**
	 * Ensures only one ConnectRunnable is queued per connection; connectionLost clears it so that
	 * the first STATUS after a reconnect runs the start sequence again.
	 */
	private final AtomicBoolean _started = new AtomicBoolean(false);
	/**
	 * Once true, later ConnectRunnable runs skip loading the project and setting up the heartbeat,
	 * so both happen at most once per process.
	 */
	private final AtomicBoolean _modelLoaded = new AtomicBoolean(false);
	private boolean _connectToProxy = false;
	
	private AtomicBoolean _hideUI = new AtomicBoolean(false);
	
	private AtomicReference<CarrierMonitorPlayer> _carrierMonitorPlayer = null;
	/**
	 * Holds the measurement the player last reported starting; after a reconnect ConnectRunnable
	 * resumes from it instead of the first measurement.
	 */
	private AtomicReference<Measurement> _currentMeasurement = new AtomicReference<Measurement>(null);
	/**
	 * One thread means queued ConnectRunnable tasks run one after another, never overlapping.
	 */
	private ExecutorService _connectedThreadExecutor =  Executors.newFixedThreadPool(1); // only need one.
	private static Logger _logger = DecimatorLogger.getLogger(CarrierMonitoring.class.getName());
	
	/**
	 * Stays empty when -hideUI is given; licensedFeaturesRxd checks that flag before
	 * showCarrierWatch dereferences it.
	 */
	private AtomicReference<CarrierWatchViewer> carrierWatchViewer = new AtomicReference<CarrierWatchViewer>();
	
	public static void main(String[] args) 
	{
		new CarrierMonitoring(args);
	}

	public CarrierMonitoring(String [] args)
	{
		// On a parse failure the usage line has already been printed and nothing is created or
		// connected.
		if (parseCommandLine(args))
		{
			startup();
		}
		// else no sense in continuing
		
	}
	
	/**
	 * Hands out the shared flag itself, so callers always read its live value.
	 */
	public AtomicBoolean isModelLoaded()
	{
		return _modelLoaded;
	}
	
	public void setModelLoaded(boolean modelLoaded)
	{
		_modelLoaded.set(modelLoaded);
	}
	
	public AtomicReference<CarrierMonitorPlayer> getCarrierMonitorPlayer()
	{
		return _carrierMonitorPlayer;
	}
	
	public AtomicReference<File> getProjectFile()
	{
		return _projectFile;
	}
	
	public AtomicReference<DecimatorMvcCreator> getDecimatorMvcCreator()
	{
		return _decimatorMvcCreator;
	}
	
	public AtomicReference<Measurement> getCurrentMeasurement()
	{
		return _currentMeasurement;
	}
	
	private boolean parseCommandLine(String[] args)
	{
		boolean parsed = false;
		
		// Make sure we've got the required arguments
		HashSet<String> requiredArgs = new HashSet<String>();
		requiredArgs.add(COMMAND_LINE_ARG_IP_ADDRESS.toUpperCase());
		requiredArgs.add(COMMAND_LINE_ARG_PORT.toUpperCase());
		requiredArgs.add(COMMAND_LINE_ARG_PROJECT_FILE.toUpperCase());
		
		// Ignoring case lets the lookups below use the canonical constants whatever case was
		// typed. A repeated option overwrites its earlier value, so the map size counts distinct
		// required options.
		TreeMap<String,Object> args2 = new TreeMap<String,Object>(String.CASE_INSENSITIVE_ORDER);
		boolean parsedOk = true;
		
		// Parse the command line arguments
		for (int i = 0; i < args.length;)
		{
			String key = args[i];
			String upperCaseKey = key.toUpperCase();
			// Required option names match in any case, and so do the lookups below (args2 ignores
			// case).
			if (requiredArgs.contains(upperCaseKey))
			{
				// If a required option is the last argument, it is skipped with no value stored,
				// so the size check below fails.
				i += 1;
				if (i < args.length)
				{
					String value = args[i];
					
					if (key.equalsIgnoreCase(COMMAND_LINE_ARG_PORT)) 
					{
						try {
							// A non-integer port is reported and not stored. For example, "-Port
							// abc" leaves two entries against three required, and parsing fails.
							args2.put(key, Integer.valueOf(value));
						}
						catch (Exception ex)
						{
							System.out.println(COMMAND_LINE_ARG_PORT + " value " + value + " must be an integer.");;
						}
					}
					else 
					{
						args2.put(key, value);
					}
					
					i += 1;
				}
			}
			else if (key.equals(COMMAND_LINE_ARG_PROXY))
			{
				_connectToProxy = true;
				i += 1;
			}
			else if (upperCaseKey.equalsIgnoreCase(COMMAND_LINE_ARG_HIDE_UI))
			{
				_hideUI.set(true);
				i += 1;
			}	
			else
			{
				// Parsing carries on past an unknown option so that every bad option is reported
				// before failing.
				parsedOk = false;
				System.out.println("Unknown command line option "+ key + ".");
				i += 1;
			}
		}
	
		// Success needs all three distinct required options and no unknown ones. For example,
		// "-IpAddress X -port 5025 -projectfile p.xml -hideUI" gives three entries with parsedOk
		// true.
		if (args2.size() == requiredArgs.size() && parsedOk)
		{
			_cardId = new CardId(args2.get(COMMAND_LINE_ARG_IP_ADDRESS).toString(),
					(Integer)args2.get(COMMAND_LINE_ARG_PORT));
			_projectFile = new AtomicReference<File>(new File(args2.get(COMMAND_LINE_ARG_PROJECT_FILE).toString()));
			parsed = true;
		}
		else
		{
			System.out.println("Expected Carrier Monitoring Command Line is 'java -Djava.util.logging.config.file=<Full Path to Java Debugging File> -cp decimator.jar com.pellevex.decimator.CarrierMonitoring -IpAddress <IpAddress> -Port <Port> -ProjectFile <Full Path to Project File> [-Proxy]'");
		}
		
		return parsed;
	}
	
	private void startup()
	{
		AppTypeManager.instance().setAppType(AppType.CARRIER_MONITORING);
		_decimatorMvcCreator = new AtomicReference<DecimatorMvcCreator>(new DecimatorMvcCreator());
		
		final DecimatorMvcCreator creator = _decimatorMvcCreator.get();
		final DecimatorMvcCreator.JavaVersionCheck javaVersionCheck = DecimatorMvcCreator.verifyJre();
		// If the JRE check fails, only its message is printed: no shutdown hook, no model and no
		// connection.
		if (javaVersionCheck.isPassed()) {
			// Add the shutdown hook so we can do some basic cleanup no
			// matter how we are terminated
			addShutdownHook();
			
			// With -Proxy, this blocks until the whole response has been read, before the MVC is
			// initialised.
			makeHttpRequest();
			
			_decimatorMvcCreator.get().init();
			DecimatorModel decimatorModel = _decimatorMvcCreator.get().getDecimatorModel();
			decimatorModel.getCarrierMonitorModel().clear();
			Decimator decimatorController = _decimatorMvcCreator.get().getDecimatorController();
			SessionId sessionId = _decimatorMvcCreator.get().getSessionId();
			// The player and both listener registrations must exist before connect, because
			// connection callbacks use them.
			_carrierMonitorPlayer = new AtomicReference<CarrierMonitorPlayer>(new CarrierMonitorPlayer(decimatorController, sessionId, decimatorModel));
			_carrierMonitorPlayer.get().addCarrierMonitorPlayerListener(this);
			decimatorController.addDecimatorControllerListener(this);
			if (!_hideUI.get())
			{
				carrierWatchViewer.set(new CarrierWatchViewer(decimatorModel, _carrierMonitorPlayer.get()));
			}
			
			// Connecting comes last; from here on settingsRxd and ConnectRunnable drive the
			// monitoring.
			decimatorController.connect(_cardId, sessionId);
		}
		else 
		{
			System.out.println(javaVersionCheck.getErrorMsg());
		}
	}
	
	private void makeHttpRequest()
    {
		if (_connectToProxy)
		{
			String ipAddress = _cardId.getIpAddress(); 
			// The URL is built from the card's address and a fixed path; the response body is only
			// logged line by line.
			String urlString = "http://" + ipAddress + "/decimator/";
			try 
			{
				URL url = new URL(urlString.toString());
				BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
				String line;
				_logger.info("Started For the Response to URL " + urlString);
				while ((line = br.readLine()) != null)
				{
					_logger.info(line);
				}
				br.close();
				_logger.info("Completion of Response to URL " + urlString);
			}
			catch (IOException ioex)
			{
				// A failed request is logged and startup continues normally.
				_logger.log(Level.SEVERE, "Failed to connect to URL " + urlString + ioex.getMessage(), ioex);
			}
		}
    }
	
	private void addShutdownHook() 
	{
		try {
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());
		}
		catch (Throwable err) {
			// If registration fails, the run continues but shutdown will not clean up.
			System.out.println("Could not add Shutdown hook.");
		}
    }

	private class ShutdownHook extends Thread 
	{
		public void run() 
		{
			shutdown();
		}
	}

	private void shutdown()
	{
		_logger.info("Shutdown hook, called.  Cleaning up.");
		// The listener is removed before destroy so that no callbacks reach this object while the
		// controller tears down.
		_decimatorMvcCreator.get().getDecimatorController().removeDecimatorControllerListener(this);
		_decimatorMvcCreator.get().destroy();
	}
	
	///////////////////////////////////////////////////////
	// Decimator Controller Listener implementation 
	//
	
	@Override
	public void connectionLost(String reason) 
	{
		_logger.info("Carrier Monitoring Connection Lost to Decimator");
		// Clearing the flag lets the next STATUS setting schedule a fresh ConnectRunnable.
		_started.set(false);
	}

	@Override
	public void connected()
	{
		_logger.info("Carrier Monitoring Connected to Decimator");
		
	}
	
	/**
	 * Starts a heartbeat timer only when the loaded project has no measurements, the SNMP master
	 * switch is on and at least one trap destination exists. It is called once, right after the
	 * project loads.
	 */
	public void startHeartBeatThreadIfNecessary()
	{
		CarrierMonitorModel carrierMonitorModel = _decimatorMvcCreator.get().getDecimatorModel().getCarrierMonitorModel();
		if (carrierMonitorModel.getMeasurementModel().getMeasurements().isEmpty())
		{
			_logger.info("No measurements to monitor");
			
			SnmpModel snmpModel = carrierMonitorModel.getSnmpModel();
			if (snmpModel.isMasterSwitchEnabled())
			{
				_logger.info("SNMP Master Switch enabled.");
				TrapDestinations trapDestinations = snmpModel.getTrapDestinations();
				if (trapDestinations.getTrapDestinations().size() > 0)
				{
					int heartBeatPingInterval = 30; //secs
					_logger.info("At least one SNMP Trap Destination specified.  Will send a heart beat ping trap every " + heartBeatPingInterval + " seconds to the following:");
					for (final TrapDestination trapDestination : trapDestinations.getTrapDestinations())
					{
						_logger.info("Ping heartbeat trap destination = " + trapDestination.toString());
					}
					Timer timer = new Timer();
					// The first ping fires immediately (delay 0) and then every 30 * 1000 = 30000
					// ms on the Timer's own thread.
					timer.scheduleAtFixedRate(new HeartBeatPingTask(trapDestinations, _logger), 0, heartBeatPingInterval * 1000);
				}
				else
				{
					_logger.info("No SNMP Trap destinations specified. No heartbeat ping traps sent.");
				}
			}
			else
			{
				_logger.info("SNMP Master Switch disabled. No heartbeat ping traps sent.");
			}
		}
	}
	
	/**
	 * Each tick starts one new thread per destination, so a slow send to one destination does not
	 * hold up the others or the timer thread.
	 */
	static public class HeartBeatPingTask extends TimerTask 
	{
        private TrapDestinations _trapDestinations = null;
        private Logger _logger = null;

        public HeartBeatPingTask(TrapDestinations trapDestinations, Logger logger)
        {
        	_trapDestinations = trapDestinations;
        	_logger = logger;
        }
        
        @Override
		public void run() 
        {
        	// The list is read from the TrapDestinations object on every tick, not copied at
        	// construction.
        	for (final TrapDestination trapDestination : _trapDestinations.getTrapDestinations())
			{
				Thread thread = new Thread()
				{
					public void run()
					{
						_logger.info("Sending ping heartbeat trap to " + trapDestination.toString());
						SnmpNotifier.sendHeartBeatPingTrap(trapDestination);
					}
				};
				thread.start();
			}
		}
    }
	
 
	@Override
	public void settingsRxd(List<Setting> settings) 
	{	
		for (Setting setting : settings) 
		{
			// Only STATUS settings matter here. The first one while _started is false queues the
			// start sequence; later ones are ignored until connectionLost clears the flag.
			if (setting.getKey().equals(SettingKey.STATUS)) 
			{
				_logger.info ("////////////////// Got status /////////// ");
				if (!_started.get()) 
				{
					_started.set(true);
					_logger.info ("////////////////// Starting /////////// ");
					AtomicReference<ConnectRunnable> connectRunnable = new AtomicReference<ConnectRunnable>(new ConnectRunnable(this));
					// The task runs on the single worker thread, so the 10 second wait inside it
					// never blocks the thread delivering settings.
					_connectedThreadExecutor.execute(connectRunnable.get());
				}
			}
		}
	}

	public static class ConnectRunnable implements Runnable 
	{
		private CarrierMonitoring _cm = null;
		private static Logger _logger = DecimatorLogger.getLogger(ConnectRunnable.class.getName());
		
		public ConnectRunnable(final CarrierMonitoring cm) 
		{
			_cm = cm;
		}
		
		public void run()
		{
			// Want to allow connection startup to settle down
			try {
				_logger.info("Carrier Monitoring waiting for 10 seconds connection startup to settle down.");
				// The wait is 10000 ms; an interrupt is ignored and the sequence carries on
				// immediately.
				Thread.sleep(10000);
			} catch (Exception ex) {
				// Ignore
			}
			
			// Only the first run loads the project; runs after a reconnect go straight to
			// restarting the player.
			if (!_cm.isModelLoaded().get())
			{
				_logger.info ("Carrier Monitoring Loading project file");
				DecimatorModel decimatorModel = _cm.getDecimatorMvcCreator().get().getDecimatorModel();
				Decimator decimatorController = _cm.getDecimatorMvcCreator().get().getDecimatorController();
				SessionId sessionId = _cm.getDecimatorMvcCreator().get().getSessionId();
				ProjectOpener projectOpener = new ProjectOpener(decimatorModel, decimatorController, sessionId);
				
				boolean modelLoaded = parseAndLoadProjectFile(projectOpener);;
				_cm.setModelLoaded(modelLoaded);
				if (!modelLoaded)
				{
					// A project that fails to load ends the whole process with status 1.
					System.exit(1);
				}
				else 
				{
					// Here we take a look at the model to determine if we need to start the 
					// Heart Beat ping timer.
					_cm.startHeartBeatThreadIfNecessary();
				}
			}
			
			// Make sure the Carrier Monitor Player is stopped
			//
			_logger.info ("Ensuring carrierMonitorPlayer is stopped");
			// The player is stopped and waited on before play, so a reconnect restarts it from a
			// stopped state.
			_cm.getCarrierMonitorPlayer().get().stopAndWait();

			final ArrayList<String> measurementOrderedNames = _cm.getDecimatorMvcCreator().get().getDecimatorModel().getCarrierMonitorModel().getMeasurementModel().getMeasurementOrderedNames();
			if (!measurementOrderedNames.isEmpty())
			{
				_logger.info ("Carrier Monitoring model has " + measurementOrderedNames.size() + " measurements.");
				_logger.info( "Carrier Monitoring " + _cm.getCurrentMeasurement().get());
				// On the first run no measurement has started yet, so the first name in the
				// ordered list is chosen. After a reconnect, the one last reported by
				// measurementStarted is resumed.
				if (_cm.getCurrentMeasurement().get() == null)
				{
					_logger.info ("Getting the measurements ");
					HashMap<String, Measurement> measurements = _cm.getDecimatorMvcCreator().get().getDecimatorModel().getCarrierMonitorModel().getMeasurementModel().getMeasurements();
					_logger.info ("Setting the first one to " + measurements.get(measurementOrderedNames.get(0)));
					_cm.getCurrentMeasurement().set(measurements.get(measurementOrderedNames.get(0)));
				}
				_logger.info( "Starting Carrier Monitoring on " + _cm.getCurrentMeasurement().get().getName());
				_cm.getCarrierMonitorPlayer().get().play(_cm.getCurrentMeasurement().get());
			}
			else
			{
				// With no measurements nothing is played, though the heartbeat timer may already
				// be running from the load above.
				_logger.severe( "Project file [" + _cm.getProjectFile().get().getAbsolutePath() + "] contains no measurements.");
			}
		}
		
		private boolean parseAndLoadProjectFile(ProjectOpener projectOpener)
		{
			boolean modelLoaded = false;
			try {
				// The file path is converted to a file URL; a MalformedURLException is logged and
				// counted as a failed load.
				modelLoaded = projectOpener.parseAndLoadProjectFile(_cm.getProjectFile().get().toURI().toURL());
			} catch (MalformedURLException mfuex) {
				_logger.log(Level.SEVERE, mfuex.getMessage(), mfuex);
			}
			if (!modelLoaded)
			{
				_logger.severe("Terminating.");
			} 
			return modelLoaded;
		}
	}
	
	@Override
	public void traceRxd(Trace trace) 
	{
		// Do nothing
	}

	@Override
	public void iqDataRxd(IqData iqData) 
	{
		// Do nothing
	}

	@Override
	public void rxError(String error) 
	{
		
	}

	@Override
	public void traceAcquisitionTimedOut() 
	{

	}

	@Override
	public void traceBeingAcquired(
			long originalApproximateTraceNumberOfSamples) {
	}

	@Override
	public void locked(String reason)
	{
		_logger.severe("Decimator locked.  " + reason + ".  Terminating carrier monitoring.  This is an operational procedure you should avoid when monitoring carriers.");
		// System.exit runs the registered shutdown hooks, so the shutdown cleanup still happens on
		// this path.
		System.exit(1);
	}

	@Override
	public void unlocked() 
	{
		
	}

	@Override
	public void licensedFeaturesRxd() 
	{
		// The check runs on the Swing event thread and shows the viewer only when the UI is
		// enabled and the product supports Carrier Watch.
		SwingUtilities.invokeLater(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (!_hideUI.get() && CurrentProduct.instance().supportsCarrierWatch())
				{
					_logger.info("Showing Carrier Watch");
					showCarrierWatch();					
				}
			}
		});
	}

	///////////////////////////////////////////////////////////
	// CarrierMonitorPlayer Listener Implementation 
	//
	
	@Override
	public void playStarted()
	{
		
	}
	
	@Override
	public void stopped()
	{
		
	}
	
	@Override
	public void measurementStarted(Measurement measurement)
	{
		// Recording the measurement here lets ConnectRunnable resume it after a reconnect.
		_currentMeasurement.set(measurement);
	}

	@Override
	public void measurementAnalyzed(Measurement measurement) 
	{
	}

	@Override
	public void measurementFinished(Measurement measurement)
	{

	}
	
	public void showCarrierWatch()
	{
		// Queues another event-thread task even when called from the event thread, and it needs
		// carrierWatchViewer to be set, which happens only without -hideUI.
		SwingUtilities.invokeLater(new Runnable() 
		{
			@Override
			public void run()
			{
				carrierWatchViewer.get().showFromCarrierMonitoring();
			}
		});
	}
}
