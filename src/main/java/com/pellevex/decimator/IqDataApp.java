/*
 * Runs an unattended IQ capture from the command line. parseCommandLine checks the options, fills
 * the setting fields and creates a time-stamped output directory. startup then sets up logging,
 * checks the JRE, builds the controller and model through DecimatorMvcCreator, pushes the desired
 * settings, registers this object as listener and connects. Each iqDataRxd callback writes a
 * .cs.cfg header, a little-endian binary .cs file and, if asked, a .csv file, all named after the
 * current second, then appends to the summary buffer and waits out the requested spacing. The
 * callback after the last requested sample writes summary.his, releases the controller and exits
 * the JVM; both startup and connected read the fields that parsing set.
 */
package com.pellevex.decimator;

import com.pellevex.decimator.controller.ConfigTimeResponse;
import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.DecimatorControllerListener;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.iqdata.IqData;
import com.pellevex.decimator.model.iqdata.IqDataPoint;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.DataFormat;
import com.pellevex.decimator.model.settings.PointsPerBlock;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.util.AppType;
import com.pellevex.decimator.util.AppTypeManager;
import com.pellevex.decimator.util.DecimatorLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Only connected, iqDataRxd, locked and connectionLost do any work; the remaining listener methods
 * have empty bodies and ignore their events.
 */
public class IqDataApp implements DecimatorControllerListener
{
	private static final String COMMAND_LINE_ARG_IP_ADDRESS   = "-IpAddress";
	private static final String COMMAND_LINE_ARG_PORT   = "-Port";
	private static final String COMMAND_LINE_ARG_SATELLITE    = "-Satellite";
	private static final String COMMAND_LINE_ARG_CENTER_FREQUENCY = "-Cf";
	private static final String COMMAND_LINE_ARG_SPAN = "-Span";
	private static final String COMMAND_LINE_ARG_SWITCH_PORT = "-SwitchPort";
	private static final String COMMAND_LINE_ARG_POINTS_PER_BLOCK = "-PointsPerBlock";
	private static final String COMMAND_LINE_ARG_NUM_SAMPLES = "-NumSamples";
	private static final String COMMAND_LINE_ARG_WRITE_CSV_FILES = "-WriteCsvFiles";
	private static final String COMMAND_LINE_ARG_HISTORY_DIRECTORY = "-HistoryDirectory";
	private static final String COMMAND_LINE_ARG_CONNECTION_TIMEOUT = "-ConnectionTimeOut";
	private static final String COMMAND_LINE_ARG_TIME_SPACING_BETWEEN_SAMPLES = "-TimeSpacingBetweenSamples";

	/**
	 * Canonical spellings used by canonicalArgName, so map keys always match the constants the
	 * assign methods look up, whatever case the user typed.
	 */
	private static final String[] COMMAND_LINE_ARGS = {
		COMMAND_LINE_ARG_IP_ADDRESS, COMMAND_LINE_ARG_PORT, COMMAND_LINE_ARG_SATELLITE,
		COMMAND_LINE_ARG_CENTER_FREQUENCY, COMMAND_LINE_ARG_SPAN, COMMAND_LINE_ARG_SWITCH_PORT,
		COMMAND_LINE_ARG_POINTS_PER_BLOCK, COMMAND_LINE_ARG_NUM_SAMPLES, COMMAND_LINE_ARG_WRITE_CSV_FILES,
		COMMAND_LINE_ARG_HISTORY_DIRECTORY, COMMAND_LINE_ARG_CONNECTION_TIMEOUT,
		COMMAND_LINE_ARG_TIME_SPACING_BETWEEN_SAMPLES };

	private DecimatorMvcCreator _decimatorMvcCreator = null;
	private CardId _cardId = null;
	private String _satellite = null;
	private CenterFrequency _centerFrequency = new CenterFrequency();
	private Span _span = new Span();
	/**
	 * Default used when -SwitchPort is absent, not an integer or out of range; only the list built
	 * in connected includes it.
	 */
	private SwitchPort _switchPort = new SwitchPort(1);
	private DataFormat _dataFormat = DataFormat.IQ_DATA;
	private PointsPerBlock _pointsPerBlock = new PointsPerBlock();
	/**
	 * Seconds; replaced by -TimeSpacingBetweenSamples when given, and never below 1.
	 */
	private int _timeSpacingBetweenSamples = 15;
	/**
	 * _numSamples is how many samples to save, while _sampleNumber counts every IQ callback,
	 * including the one that ends the run, so it reaches _numSamples + 1.
	 */
	private int _numSamples = 0;
	private int _sampleNumber = 0;
	/**
	 * Start of the current spacing interval; set just before connect and again at the end of each
	 * delayIfNeeded.
	 */
	private Date _datePrevious;
	/**
	 * Gathers one Time line and one slot line per saved sample until writeSummaryHistoryFile
	 * writes them out.
	 */
	private StringBuffer _summaryHistorySb = new StringBuffer();
	private String _historyDirectory = null;
	private boolean _writeCsvFiles = false;
	/**
	 * Null means no -ConnectionTimeout was given, and then no timeout setting is sent to the
	 * controller.
	 */
	private ConnectionTimeout _connectionTimeout = null;

	/**
	 * Per-run output directory, fixed once during parsing so every file of one run lands in the
	 * same place.
	 */
	private File _dataDirectory = null;

	private static Logger _logger = DecimatorLogger.getLogger(IqDataApp.class.getName());
	
	public static void main(String[] args)
	{
		// All the work happens in the constructor; the object registers itself as controller
		// listener, so main keeps no reference to it.
		IqDataApp iqDataApp = new IqDataApp(args);
	}

	public IqDataApp(String[] args)
	{
		// When parsing fails, startup is skipped, so no directory is created and nothing connects.
		boolean configSuccessful = parseCommandLine(args);

		if(configSuccessful)
		{
			startup();
		}
	}

	private void startup()
	{
		//------------------------------------------
		//--- Setup logging
		//------------------------------------------
		DecimatorLogger.turnOffAllLogging();
		DecimatorLogger.enableGlobalLogging();
		DecimatorLogger.enableConsoleLogging();
		DecimatorLogger.enableFileLogging();

		AppTypeManager.instance().setAppType(AppType.CARRIER_MONITORING);

		_decimatorMvcCreator = new DecimatorMvcCreator();
		// If the check fails, the else branch only logs the error: no shutdown hook, listener or
		// connection is set up.
		DecimatorMvcCreator.JavaVersionCheck javaVersionCheck = DecimatorMvcCreator.verifyJre();
		boolean passesJreCheck = javaVersionCheck.isPassed();
		
		if (passesJreCheck)
		{
			// Registered only on this branch; locked ends the JVM through System.exit and relies
			// on this hook to release the controller.
			addShutdownHook();

			//------------------------------------------
			// Initialize MVC Architecture
			//------------------------------------------
			_decimatorMvcCreator.init();
			DecimatorModel decimatorModel = _decimatorMvcCreator.getDecimatorModel();
			Decimator decimatorController = _decimatorMvcCreator.getDecimatorController();
			SessionId sessionId = _decimatorMvcCreator.getSessionId();

			//----------------------------------------------
			//--- Initialize Desired Configuration Settings
			//----------------------------------------------
			List<Setting> settingsList = new ArrayList<>();
			// This list has no switch port; connected sends the same list again with the switch
			// port at the front.
			settingsList.add(_dataFormat);
			settingsList.add(_centerFrequency);
			settingsList.add(_span);
			settingsList.add(_pointsPerBlock);
			CaptureMode captureMode = CaptureMode.CONTINUOUS;
			settingsList.add(captureMode);
			// The timeout setting is added only when the option was given.
			if (_connectionTimeout != null)
				settingsList.add(_connectionTimeout);
			// The model's desired settings and a fresh Settings object both get the same list
			// before the controller is asked to apply it.
			decimatorModel.getDesiredSettings().setSettings(settingsList, false);

			Settings settings = new Settings();
			settings.setSettings(settingsList, false);
			decimatorController.setSettings(settingsList, settings, sessionId);

			//---------------------------------------
			//--- Add MVC listener
			//---------------------------------------
			decimatorController.addDecimatorControllerListener(this);

			// Starts the first spacing interval, so the first sample is timed from the connection
			// request.
			_datePrevious = new Date();

			//---------------------------------------
			// Connect
			//---------------------------------------
			decimatorController.connect(_cardId, sessionId);
		}
		else
		{
			_logger.severe(javaVersionCheck.getErrorMsg());
		}
	}

	/**
	 * Returns true only when every token is a known option in any case and every required option
	 * got a usable value; only then are the fields assigned and the directory created. Tokens are
	 * read as option/value pairs, and -help logs the usage and exits with status 1 at once.
	 * Example: "-Cf 1000 -Span" leaves -Span with no value, so it gets no map entry, the required
	 * check fails and the usage is logged.
	 */
	private boolean parseCommandLine(String[] args)
	{
		boolean success = false;

		//------------------------------------------------------------------
		//--- Required Command Line Arguments
		//------------------------------------------------------------------
		Set<String> commandLineArgList = new HashSet<>();
		// Upper-case names, because each token is upper-cased before it is looked up in these
		// sets.
		commandLineArgList.add(COMMAND_LINE_ARG_IP_ADDRESS.toUpperCase());
		commandLineArgList.add(COMMAND_LINE_ARG_PORT.toUpperCase());
		commandLineArgList.add(COMMAND_LINE_ARG_SATELLITE.toUpperCase());
		commandLineArgList.add(COMMAND_LINE_ARG_CENTER_FREQUENCY.toUpperCase());
		commandLineArgList.add(COMMAND_LINE_ARG_SPAN.toUpperCase());
		commandLineArgList.add(COMMAND_LINE_ARG_POINTS_PER_BLOCK.toUpperCase());
		commandLineArgList.add(COMMAND_LINE_ARG_NUM_SAMPLES.toUpperCase());
		commandLineArgList.add(COMMAND_LINE_ARG_WRITE_CSV_FILES.toUpperCase());
		commandLineArgList.add(COMMAND_LINE_ARG_HISTORY_DIRECTORY.toUpperCase());

		//------------------------------------------------------------------
		//--- Optional Command Line Arguments (will use default if not present)
		//------------------------------------------------------------------
		Set<String> optionalCommandLineArgList = new HashSet<>();
		optionalCommandLineArgList.add(COMMAND_LINE_ARG_CONNECTION_TIMEOUT.toUpperCase());
		optionalCommandLineArgList.add(COMMAND_LINE_ARG_TIME_SPACING_BETWEEN_SAMPLES.toUpperCase());
		optionalCommandLineArgList.add(COMMAND_LINE_ARG_SWITCH_PORT.toUpperCase());

		//------------------------------------------------------------------
		//--- Iterate through tokens.  Every token in the commandLineArgList is
		//---        key in the String->Object map.
		//------------------------------------------------------------------
		HashMap<String, Object> commandLineArgMap = new HashMap<>();
		boolean allTokensParsedSuccessfully = true;
		// The loop stops at the first unknown option, and later tokens are never read.
		for (int i=0; (i < args.length) && allTokensParsedSuccessfully; i++)
		{
			String rawToken = args[i];
			String token = rawToken.toUpperCase();

			if (token.equals("-HELP"))
			{
				printCommandLineUsage(args);
				System.exit(1);
			}
			else if (!commandLineArgList.contains(token) && !optionalCommandLineArgList.contains(token))
			{
				allTokensParsedSuccessfully = false;
				_logger.severe("Unknown command line option " + rawToken + ".");
			}
			else
			{
				//----------------------------------------------
				//--- Advance to next token to get argument for
				//---    current token.
				//----------------------------------------------
				i++;
				// i now points at the value, and the loop's own i++ then steps past it, so each
				// option consumes two tokens. A repeated option overwrites its earlier map entry,
				// so the last value wins.
				loadMapWithCommandLineArgs(args, commandLineArgMap, i, rawToken, token);

			}

		}

		// Every required option must have an entry; a value that failed to parse adds none.
		Set<String> parsedArgList = new HashSet<>();
		// Keys are canonical spellings; upper-casing them makes them comparable with the required
		// set.
		for (String key : commandLineArgMap.keySet())
			parsedArgList.add(key.toUpperCase());
		boolean allCommandLineArgsSuccessfullyParsed = 
			   parsedArgList.containsAll(commandLineArgList)
			&& allTokensParsedSuccessfully;

		//-------------------------------------------------------------------------------------
		//-------------------------------------------------------------------------------------
		//--- Extract Command Arguments
		//-------------------------------------------------------------------------------------
		//-------------------------------------------------------------------------------------
		if (allCommandLineArgsSuccessfullyParsed)
		{
			// Directory creation comes last because it needs _historyDirectory, which is assigned
			// just before it.
			success = true;
			assignCardId(commandLineArgMap);
			assignSatellite(commandLineArgMap);
			assignCenterFrequency(commandLineArgMap);
			assingSpan(commandLineArgMap);
			assignSwitchPort(commandLineArgMap);
			assignPointsPerBlock(commandLineArgMap);
			assignNumSamples(commandLineArgMap);
			assignWriteCsvFiles(commandLineArgMap);
			assignHistoryDirectory(commandLineArgMap);

			// Optional values are clamped to their minimums, or left at defaults when absent.
			assignOptionalConnectionTimeout(commandLineArgMap);
			assignOptionalTimeBetweenSamples(commandLineArgMap);

			ensureDataDirectoryExists();
		}
		else
		{
			printCommandLineUsage(args);
		}

		return success;
	}

	/**
	 * The value arrives as the raw string because loadMapWithCommandLineArgs does not treat this
	 * option as an integer, so it is parsed here. Values below 1 are raised to 1, e.g. 0 becomes
	 * 1.
	 */
	private void assignOptionalTimeBetweenSamples(HashMap<String, Object> commandLineArgMap)
	{
		if (commandLineArgMap.containsKey(COMMAND_LINE_ARG_TIME_SPACING_BETWEEN_SAMPLES))
		{
			_timeSpacingBetweenSamples = Integer.valueOf(commandLineArgMap.get(COMMAND_LINE_ARG_TIME_SPACING_BETWEEN_SAMPLES).toString());
			if (_timeSpacingBetweenSamples < 1)
			{
				_logger.info("Setting time spacing between samples to a minium of 1 seconds.");
				_timeSpacingBetweenSamples = 1;
			}
		}
	}

	/**
	 * The value was already converted to Integer in loadMapWithCommandLineArgs. Values under 5
	 * become 5, e.g. 3 gives a 5 second timeout; without the option the field stays null.
	 */
	private void assignOptionalConnectionTimeout(HashMap<String, Object> commandLineArgMap)
	{
		if (commandLineArgMap.containsKey(COMMAND_LINE_ARG_CONNECTION_TIMEOUT))
		{
			_connectionTimeout = new ConnectionTimeout((Integer) commandLineArgMap.get(COMMAND_LINE_ARG_CONNECTION_TIMEOUT));
			if (_connectionTimeout.getValue() < 5)
			{
				_logger.info("Setting connection timeout to a minium of 5 seconds.");
				_connectionTimeout = new ConnectionTimeout(5);
			}
		}
	}

	private void assignHistoryDirectory(HashMap<String, Object> commandLineArgMap)
	{
		_historyDirectory = (String) commandLineArgMap.get(COMMAND_LINE_ARG_HISTORY_DIRECTORY);
	}

	private void assignWriteCsvFiles(HashMap<String, Object> commandLineArgMap)
	{
		// Any value whose first letter is T in either case counts as true: "true" or "t" turn on
		// CSV output, while "false", "yes" or "1" turn it off.
		_writeCsvFiles = ((String) commandLineArgMap.get(COMMAND_LINE_ARG_WRITE_CSV_FILES)).toUpperCase().startsWith("T");
	}

	private void assignNumSamples(HashMap<String, Object> commandLineArgMap)
	{
		// The cast holds because -NumSamples is on the integer list in loadMapWithCommandLineArgs
		// and the required check guarantees the key exists.
		_numSamples = (Integer) commandLineArgMap.get(COMMAND_LINE_ARG_NUM_SAMPLES);
	}

	private void assignPointsPerBlock(HashMap<String, Object> commandLineArgMap)
	{
		_pointsPerBlock = new PointsPerBlock((Integer) commandLineArgMap.get(COMMAND_LINE_ARG_POINTS_PER_BLOCK));
	}

	/**
	 * Accepted range is 1 through 8; anything else, e.g. 9 or 0, falls back to port 1.
	 */
	private void assignSwitchPort(HashMap<String, Object> commandLineArgMap)
	{
		if (commandLineArgMap.containsKey(COMMAND_LINE_ARG_SWITCH_PORT))
		{
			_switchPort = new SwitchPort((Integer) commandLineArgMap.get(COMMAND_LINE_ARG_SWITCH_PORT));
			if (_switchPort.getValue() < 1 || _switchPort.getValue() > 8)
			{
				_logger.info("Requested switch port out of bounds " + _switchPort.getValue() + ".  Setting switch Port to 1.");
				_switchPort = new SwitchPort(1);
			}
		}
	}

	//--- Map keys use the canonical spelling so lookups work whatever case was typed
	private static String canonicalArgName(String rawToken)
	{
		// Returns the constant whose spelling matches ignoring case, e.g. "-cf" becomes "-Cf"; a
		// token with no match is returned unchanged.
		for (String arg : COMMAND_LINE_ARGS)
		{
			if (arg.equalsIgnoreCase(rawToken))
				return arg;
		}
		return rawToken;
	}

	/**
	 * Handles the value at index i for the option rawToken. If i is past the end, the option was
	 * the last token and nothing is stored. Options on the integer list store an Integer, or
	 * nothing when parsing fails; every other option stores the raw string.
	 */
	private void loadMapWithCommandLineArgs(String[] args, HashMap<String, Object> commandLineArgMap, int i, String rawToken, String token)
	{
		if (i < args.length)
		{
			String param = args[i];

			if	(
				   (token.equalsIgnoreCase(COMMAND_LINE_ARG_PORT))
				|| (token.equalsIgnoreCase(COMMAND_LINE_ARG_CENTER_FREQUENCY))
				|| (token.equalsIgnoreCase(COMMAND_LINE_ARG_SPAN))
				|| (token.equalsIgnoreCase(COMMAND_LINE_ARG_POINTS_PER_BLOCK))
				|| (token.equalsIgnoreCase(COMMAND_LINE_ARG_NUM_SAMPLES))
				|| (token.equalsIgnoreCase(COMMAND_LINE_ARG_CONNECTION_TIMEOUT))
				|| (token.equalsIgnoreCase(COMMAND_LINE_ARG_SWITCH_PORT))
				)
			{
				//--- Expecting integer value.
				try
				{
					// Integer.valueOf throws NumberFormatException for text such as "1e6" or for
					// values beyond int range, e.g. 3000000000; the catch logs it and leaves the
					// key out of the map.
					int value = Integer.valueOf(param);
					commandLineArgMap.put(canonicalArgName(rawToken), value);
				}
				catch (Exception e)
				{
					_logger.severe(rawToken + " value " + param + " must be an integer.");
				}

			}
			else
			{
				commandLineArgMap.put(canonicalArgName(rawToken), param);
			}
		}
	}

	private void assingSpan(HashMap<String, Object> commandLineArgMap)
	{
		// Span and center frequency are whole hertz taken from an int, so the command line cannot
		// go above 2147483647 Hz.
		_span = new Span((Integer) commandLineArgMap.get(COMMAND_LINE_ARG_SPAN), FrequencyUnit.HZ);
	}

	private void assignCenterFrequency(HashMap<String, Object> commandLineArgMap)
	{
		_centerFrequency = new CenterFrequency((Integer) commandLineArgMap.get(COMMAND_LINE_ARG_CENTER_FREQUENCY), FrequencyUnit.HZ);
	}

	private void assignSatellite(HashMap<String, Object> commandLineArgMap)
	{
		_satellite = (String) commandLineArgMap.get(COMMAND_LINE_ARG_SATELLITE);
	}

	private void assignCardId(HashMap<String, Object> commandLineArgMap)
	{
		// Built from the address string and the integer port, both guaranteed present by the
		// required check.
		_cardId = new CardId(commandLineArgMap.get(COMMAND_LINE_ARG_IP_ADDRESS).toString(), (Integer) commandLineArgMap.get(COMMAND_LINE_ARG_PORT));
	}

	private void ensureDataDirectoryExists() {
		String subdirectoryPath = getDataSubdirectory();
		// Resolves to historyDirectory/yyyy/MM_Mon/dd/HHmmss; a relative history directory
		// resolves against the working directory.
		_dataDirectory = new File(_historyDirectory, subdirectoryPath);

		// mkdirs also creates missing parents; its boolean result is not checked, so a failure
		// only shows later as stack traces from the file writers.
		_dataDirectory.mkdirs();
	}

	/**
	 * Logged at severe level both for -help and for a failed parse, with the received arguments
	 * listed first.
	 */
	private void printCommandLineUsage(String[] args)
	{
		StringBuilder errorMsg = new StringBuilder();
		errorMsg.append("Received the following command line args = " + Arrays.toString(args));
		errorMsg.append("\n\n");
		errorMsg.append("Expected IQDataApp Command Line is");
		errorMsg.append("\n");
		errorMsg.append("'java -Ddecimator.log.dir=.");
		errorMsg.append("\n");
		errorMsg.append("   -cp decimator.jar com.pellevex.decimator.IqDataApp");
		errorMsg.append("\n");
		errorMsg.append("   ").append(COMMAND_LINE_ARG_IP_ADDRESS).append(" ").append("<IpAddress>");
		errorMsg.append("\n");
		errorMsg.append("   ").append(COMMAND_LINE_ARG_PORT).append(" ").append("<int,Port>");
		errorMsg.append("\n");
		errorMsg.append("   ").append(COMMAND_LINE_ARG_SATELLITE).append(" ").append("<Satellite,Use double quotes for spaces>");
		errorMsg.append("\n");
		errorMsg.append("   ").append(COMMAND_LINE_ARG_CENTER_FREQUENCY).append(" ").append("<int,CenterFreqInHz>");
		errorMsg.append("\n");
		errorMsg.append("   ").append(COMMAND_LINE_ARG_SPAN).append(" ").append("<int,SpanInHz>");
		errorMsg.append("\n");
		errorMsg.append("   ").append(COMMAND_LINE_ARG_NUM_SAMPLES).append(" ").append("<int,Number of cs files for this run>");
		errorMsg.append("\n");
		errorMsg.append("   ").append(COMMAND_LINE_ARG_POINTS_PER_BLOCK).append(" ").append("<int,(Number of IQ points per sample, input to configTime API, multiple of 25,<33546240)>");
		errorMsg.append("\n");
		errorMsg.append("   ").append(COMMAND_LINE_ARG_WRITE_CSV_FILES).append(" ").append("<bool(true/false)>");
		errorMsg.append("\n");
		errorMsg.append("   ").append(COMMAND_LINE_ARG_HISTORY_DIRECTORY).append(" ").append("<FullPathToHistoryDirectory>");
		errorMsg.append("\n");
		errorMsg.append("   ").append("-ConnectionTimeout").append(" ").append("<ConnectionTimeoutInSeconds(Optional,Default=30,>=5)>");
		errorMsg.append("\n");
		errorMsg.append("   ").append(COMMAND_LINE_ARG_TIME_SPACING_BETWEEN_SAMPLES).append(" ").append("<TimeSpacingBetweenSamplesInSeconds(Optional,Default=15,>=1)");
		errorMsg.append("\n");
		errorMsg.append("   ").append(COMMAND_LINE_ARG_SWITCH_PORT).append(" ").append("<SwitchPortNumber(Optional,Default=1,1 to number of switchports available)");

		_logger.severe(errorMsg.toString());
	}

    /**
     * Zero-pads each part, e.g. month index 2 becomes "03_" followed by the short month name, and
     * 9:05:07 becomes the last segment "090507".
     */
    private String getDataSubdirectory()
    {
    	Date now = new Date();
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(now);

    	int year = calendar.get(Calendar.YEAR);

    	int monthInt = calendar.get(Calendar.MONTH); //--- Zero based 0 to 11 ;-(
    	monthInt = monthInt + 1;
    	// "MMM" gives the abbreviated month name in the default locale, so this folder name
    	// depends on the locale.
    	DateFormat monthLongNameFormat = new SimpleDateFormat("MMM");
    	String month = monthLongNameFormat.format(calendar.getTime());

    	int day = calendar.get(Calendar.DAY_OF_MONTH);
    	int hour = calendar.get(Calendar.HOUR_OF_DAY);
    	int min = calendar.get(Calendar.MINUTE);
    	int sec = calendar.get(Calendar.SECOND);

    	StringBuilder subdirectoryPath = new StringBuilder();
    	subdirectoryPath.append(String.format("%04d", year)).append("/");
    	subdirectoryPath.append(String.format("%02d", monthInt)).append("_").append(month).append("/");
    	subdirectoryPath.append(String.format("%02d", day)).append("/");
    	subdirectoryPath.append(String.format("%02d", hour));
    	subdirectoryPath.append(String.format("%02d", min));
    	subdirectoryPath.append(String.format("%02d", sec));

    	return subdirectoryPath.toString();
    }

	/**
	 * Returns yyyyMMdd, a literal T, then HHmmss for the current time, e.g. a capture at 9:05:07
	 * ends in "T090507". Resolution is one second, so two samples written in the same second would
	 * share a name and the later files would replace the earlier ones.
	 */
	private String getBaseFilename()
	{
    	Date now = new Date();
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(now);

    	int year = calendar.get(Calendar.YEAR);
    	int monthInt = calendar.get(Calendar.MONTH); //--- Zero based 0 to 11 ;-(
    	monthInt = monthInt + 1;
    	int day = calendar.get(Calendar.DAY_OF_MONTH);
    	int hour = calendar.get(Calendar.HOUR_OF_DAY);
    	int min = calendar.get(Calendar.MINUTE);
    	int sec = calendar.get(Calendar.SECOND);

    	StringBuilder baseName = new StringBuilder();
    	baseName.append(String.format("%04d", year));
    	baseName.append(String.format("%02d", monthInt));
    	baseName.append(String.format("%02d", day));
    	baseName.append("T");
    	baseName.append(String.format("%02d", hour));
    	baseName.append(String.format("%02d", min));
    	baseName.append(String.format("%02d", sec));

    	return baseName.toString();
	}

	/**
	 * Any Throwable from registration, such as the IllegalStateException raised when the JVM is
	 * already shutting down, is logged and otherwise ignored.
	 */
	private void addShutdownHook()
	{
		try
		{
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());
		}
		catch (Throwable t)
		{
			_logger.severe("Could not add Shutdown hook.");
		}
	}

	//--- Called via shutdown hook
	private void shutdown()
	{
		_logger.info("Shutdown hook, called.  Cleaning up.");

		// Removing this listener before destroy stops further controller callbacks into this
		// object.
		_decimatorMvcCreator.getDecimatorController().removeDecimatorControllerListener(this);
		_decimatorMvcCreator.destroy();
	}

	/**
	 * Runs shutdown on the JVM's hook thread whenever the JVM ends through System.exit or a normal
	 * termination.
	 */
	private class ShutdownHook extends Thread
	{
		@Override
		public void run()
		{
			shutdown();
		}
	}

	@Override
	public void connectionLost(String connectionLostMsg)
	{
		_logger.info("IqData App Connection Lost to Decimator");
	}

	/**
	 * Every time connected is called, the full setting list is sent again, this time with the
	 * switch port at the front, and the model's desired settings are replaced with it.
	 */
	@Override
	public void connected()
	{
		_logger.info("IqData App Connected to Decimator");

		//----------------------------------------------
		//--- Initialize Desired Configuration Settings
		//----------------------------------------------
		DecimatorModel decimatorModel = _decimatorMvcCreator.getDecimatorModel();
		Decimator decimatorController = _decimatorMvcCreator.getDecimatorController();
		SessionId sessionId = _decimatorMvcCreator.getSessionId();

		List<Setting> settingsList = new ArrayList<>();
		settingsList.add(_switchPort);
		settingsList.add(_dataFormat);
		settingsList.add(_centerFrequency);
		settingsList.add(_span);
		settingsList.add(_pointsPerBlock);
		CaptureMode captureMode = CaptureMode.CONTINUOUS;
		settingsList.add(captureMode);
		if (_connectionTimeout != null)
			settingsList.add(_connectionTimeout);

		decimatorModel.getDesiredSettings().setSettings(settingsList, false);

		Settings settings = new Settings();
		settings.setSettings(settingsList, false);
		decimatorController.setSettings(settingsList, settings, sessionId);

	}

	@Override
	public void settingsRxd(List<Setting> settings)
	{
	}

	@Override
	public void traceRxd(Trace trace)
	{
	}

	/**
	 * Counts each call first, then compares: with _numSamples = 3, calls 1 to 3 each save files,
	 * and call 4 writes the summary and exits with status 0 without saving its own data. A
	 * _numSamples of 0 or less ends the run on the first callback with no sample files.
	 */
	@Override
	public void iqDataRxd(IqData iqData)
	{
		_sampleNumber++;

		String baseName = getBaseFilename();

		_logger.info("=== Received IQData ==== " + _sampleNumber + " " + baseName);

		if(_sampleNumber <= _numSamples)
		{
			// The config file, binary file and optional CSV share one base name; the summary entry
			// and the spacing delay follow only after all of them are written.
			writeCsCfgFile(baseName, _centerFrequency, iqData);
			writeCsFile(iqData, baseName);
			if (_writeCsvFiles)
				writeCsvFile(iqData, baseName);
			tackOnSummaryHistory(baseName);
			delayIfNeeded();
		}
		else
		{
			// The summary is written before shutdown destroys the controller objects.
			writeSummaryHistoryFile();
			shutdown();
			_logger.info("Exiting gracefully");
			System.exit(0);
		}
	}

	/**
	 * Writes the satellite name, the requested count zero-padded to five digits (12 becomes
	 * "00012") and every gathered Time/slot pair; on the exit path exactly _numSamples pairs have
	 * been added. FileWriter replaces any existing summary.his, and errors are printed, not
	 * rethrown.
	 */
	public void writeSummaryHistoryFile()
	{
		File file = new File(_dataDirectory, "summary.his");
		_logger.info("Writing " + file.getAbsolutePath());

		FileWriter fr = null;
		BufferedWriter br = null;
		try
		{
			fr = new FileWriter(file);
			br = new BufferedWriter(fr);

			br.write("Sat:\t");
			br.write(_satellite);
			br.write("\n");
			br.write("Count:\t" + String.format("%05d", _numSamples) + "\n");
			br.write(_summaryHistorySb.toString());
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closing the BufferedWriter first flushes its buffered text into the file.
				if (br != null)
					br.close();
				if (fr != null)
					fr.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Elapsed time is cut to whole seconds, so with a spacing of 15 and 4.9 s elapsed it sleeps 11
	 * s, about 15.9 s in all. If the interval has already passed, it does not sleep. The sleep
	 * blocks whichever thread called iqDataRxd, and an interrupt only cuts it short and is
	 * printed.
	 */
	public void delayIfNeeded()
	{
		Date dateNow = new Date();
		long secondsSinceLastSample = (dateNow.getTime() - _datePrevious.getTime()) / 1000;

		if (secondsSinceLastSample < _timeSpacingBetweenSamples)
		{
			int sleepTimeInSec = _timeSpacingBetweenSamples - (int)secondsSinceLastSample;
			_logger.info("Sleeping for " + sleepTimeInSec + " seconds");
			try
			{
				Thread.sleep(sleepTimeInSec * 1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		// Reset after any sleep, so the next interval starts once this sample's files are written
		// and the wait is over.
		_datePrevious = new Date();
	}

	/**
	 * Called once per saved sample with the same base name as its files, so each Time entry
	 * matches a .cs file name.
	 */
	public void tackOnSummaryHistory(String baseName)
	{
		//--- Records the sample time followed by a fixed slot line

		_summaryHistorySb.append("Time:\t");
		_summaryHistorySb.append(baseName);
		_summaryHistorySb.append("\n");
		_summaryHistorySb.append("L Slot:\t200\t-22.2571\t-22.2952\t-22.2602\t-22.5778\t-1.87037\t-20.5699\t-22.5483\t-22.4616\t-22.5132\t-22.3143\n");
	}


	/**
	 * Writes a three-line XML header holding the base name as time stamp, the center frequency in
	 * Hz as Frequency_Offset and the decimated sample rate, each with six decimals, e.g. a rate of
	 * 7.8125e6 prints as 7812500.000000.
	 */
	private void writeCsCfgFile(String baseName, CenterFrequency centerFrequency, IqData iqData)
	{
		ConfigTimeResponse configDurationResponse = iqData.getConfigTimeResponse();
		Frequency samplingFreq = configDurationResponse.getSamplingFrequency();
		int decPtInt = configDurationResponse.getDecimationRate();
		double sampleRate = samplingFreq.getValue(FrequencyUnit.HZ) / decPtInt; //--- For example, samplingFreqHz = 250e6, such that
	                                                            //---          if decPtInt = 32 then sampleRate = 7.8125e6;
		File file = new File(_dataDirectory, baseName + ".cs.cfg");
		_logger.info("Writing " + file.getAbsolutePath());

		FileWriter fr = null;
		BufferedWriter br = null;

		try
		{
			fr = new FileWriter(file);
			br = new BufferedWriter(fr);

			br.write("<Complex_Samples>\n");
			// String.format uses the default locale, so the decimal separator in these numbers
			// follows it.
			br.write("   <Version_XML_1_0 Time_Stamp=\"" + baseName + "\" Frequency_Offset=\"" + String.format("%6.6f", centerFrequency.getValueHz()) + "\" Sample_Rate=\"" + String.format("%6.6f", sampleRate) + "\"/>\n");
			br.write("</Complex_Samples>\n");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (br != null)
					br.close();
				if (fr != null)
					fr.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void writeCsFile(IqData iqData, String baseName)
	{
		File file = new File(_dataDirectory, baseName + ".cs");
		_logger.info("Writing " + file.getAbsolutePath());

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		DataOutputStream dos = null;
		try
		{
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			dos = new DataOutputStream(bos);

			List<IqDataPoint> iqDataList = iqData.getIqDataPointList();

			for (IqDataPoint iqDataPoint:iqDataList)
			{
				// ByteBuffer.allocate uses big-endian order by default, so index 0 holds the most
				// significant byte, and writing indices 3 down to 0 gives little-endian.
				byte[] iByteArray = ByteBuffer.allocate(4).putFloat(iqDataPoint.getI()).array();

				//--- The cs file is LittleEndian, so write the float bytes reversed.
				dos.writeByte(iByteArray[3]);
				dos.writeByte(iByteArray[2]);
				dos.writeByte(iByteArray[1]);
				dos.writeByte(iByteArray[0]);

				byte[] qByteArray = ByteBuffer.allocate(4).putFloat(iqDataPoint.getQ()).array();

				//--- The cs file is LittleEndian, so write the float bytes reversed.
				dos.writeByte(qByteArray[3]);
				dos.writeByte(qByteArray[2]);
				dos.writeByte(qByteArray[1]);
				dos.writeByte(qByteArray[0]);
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closing the outermost stream first flushes the buffered bytes through bos into
				// fos.
				if (dos != null)
					dos.close();
				if (bos != null)
					bos.close();
				if (fos != null)
					fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * One "I,Q" line per point in Java's float-to-string form, e.g. "0.5,-1.25E-4", with no header
	 * row.
	 */
	private void writeCsvFile(IqData iqData, String baseName)
	{
		File file = new File(_dataDirectory, baseName + ".csv");
		_logger.info("Writing " + file.getAbsolutePath());

		FileWriter fr = null;
		BufferedWriter br = null;
		try
		{
			fr = new FileWriter(file);
			br = new BufferedWriter(fr);

			List<IqDataPoint> iqDataList = iqData.getIqDataPointList();

			for (IqDataPoint iqDataPoint:iqDataList)
			{
				br.write(iqDataPoint.getI() + "," + iqDataPoint.getQ() + "\n");
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (br != null)
					br.close();
				if (fr != null)
					fr.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void traceBeingAcquired(long traceRxProgress)
	{
	}

    @Override
    public void rxError(String errMsg)
    {
    }

	@Override
	public void traceAcquisitionTimedOut()
	{
	}

	/**
	 * Any lock ends the run at once with status 1; summary.his is not written, and cleanup happens
	 * only through the shutdown hook that System.exit starts.
	 */
	@Override
	public void locked(String lockReason)
	{
		_logger.severe("Decimator locked.  " + lockReason + ".  Terminating carrier monitoring.  "
				+ "This is an operational procedure you should avoid when monitoring carriers.");
		System.exit(1);
	}

	@Override
	public void unlocked()
	{
	}

	@Override
	public void licensedFeaturesRxd()
	{
	}
}
