package com.pellevex.decimator.model.carriermonitor;

import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchModel;
import com.pellevex.decimator.model.carriermonitor.email.EmailModel;
import com.pellevex.decimator.model.carriermonitor.email.From;
import com.pellevex.decimator.model.carriermonitor.email.MailAuthentication;
import com.pellevex.decimator.model.carriermonitor.email.MailServer;
import com.pellevex.decimator.model.carriermonitor.email.Recipients;
import com.pellevex.decimator.model.carriermonitor.measurement.MeasurementModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.bandpower.BandPowerAnalysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.presenceofacarrier.PresenceOfACarrierAnalysis;
import com.pellevex.decimator.model.carriermonitor.snmp.SnmpModel;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestinations;

import java.util.ArrayList;

/**
 * Model responsible for the Carrier Monitor related settings.
 */
public class CarrierMonitorModel
{
	// Default settings
	private static int DEFAULT_MEASUREMENT_DELAY_S = 0;
	/**
	 * Zero is the default for both lifespan and delay; what zero means is up to the code that
	 * reads them.
	 */
	private static int DEFAULT_LOG_FILE_LIFESPAN_DAYS = 0;
	
	// Measurement model
	private final MeasurementModel _measurementModel;

    // The name of the directory where log files will be stored
    private String _logDirectory;
    
    // The maximum age of a log file before it's deleted
    private int _logFileLifespan;
    
    // Time delay between performing each measurement
    private double _measurementDelaySeconds;

    // Model to keep track of the email settings
    private final EmailModel _emailModel;

    // Model to keep track of the SNMP settings
    private final SnmpModel _snmpModel;
    
    // Model to keep track of the Carrier Watch settings
    private final CarrierWatchModel _carrierWatchModel;

	/**
	 * Constructor.
	 */
	public CarrierMonitorModel()
	{
		_measurementModel = new MeasurementModel();
		// Starts empty rather than null, so callers can use it without a null check.
		_logDirectory = new String();
		_logFileLifespan = DEFAULT_LOG_FILE_LIFESPAN_DAYS;
		_measurementDelaySeconds = DEFAULT_MEASUREMENT_DELAY_S;

		// Define the Email Model
		 _emailModel = new EmailModel(
			false,												// Email notification off by default
			new MailServer("localhost", 25),					// Mail server information
			MailAuthentication.DEFAULT_MAIL_AUTHENTICATION,		// Mail authentication
			new From("Decimator", ""),							// From information
			new Recipients());									// To and CC list
		
		// Define the SNMP Model
		_snmpModel = new SnmpModel(
			false,												// SNMP notification off by default
			new TrapDestinations());							// Trap destination information
		
		// Carrier Watch Model
		_carrierWatchModel = new CarrierWatchModel();
	}

	public void clear()
	{
		// Resets to the same defaults the constructor sets.
		setMeasurementDelay(DEFAULT_MEASUREMENT_DELAY_S);
		setLogDirectory("");
		setLogFileLifespan(DEFAULT_LOG_FILE_LIFESPAN_DAYS);
		getEmailModel().clear();
		getSnmpModel().clear();
		
		getMeasurementModel().clear();
		
	    getCarrierWatchModel().clear();

	    // Call clearDefaultValues() to ensure that we flush out any default values
	    // (users could have modified what they are)
		AnalysisParameter.clearDefaultValues();
	    // The result is discarded; the call only builds fresh analyses after their default values
	    // are cleared.
	    getAvailableAnalyses();
	}
	
	/**
	 * Returns the model associated with all single measurements being
	 * performed.
	 * 
     * @return The model associated with all measurements to be performed.
     */
	public MeasurementModel getMeasurementModel()
	{
		return _measurementModel;
	}
	
	/**
	 * Returns the model associated with all carrier watches to be performed.
	 * 
     * @return The model associated with all carrier watches to be performed.
     */
	public CarrierWatchModel getCarrierWatchModel()
	{
		return _carrierWatchModel;
	}
	
	/**
	 * Returns the name of the directory where log files will be stored.
	 * 
	 * @return the name of the directory where log files will be stored.
	 */
	public String getLogDirectory()
	{
		return _logDirectory;
	}
	
	/**
	 * Sets the name of the directory where log files will be stored.
	 * 
	 * @param directory  the name of the directory where log files will be stored
	 */
	public void setLogDirectory(String directory)
	{
		_logDirectory = directory;
	}
	
	/**
	 * Returns the maximum age of a log file before it's deleted.
	 * 
	 * @return the maximum age of a log file before it's deleted
	 */
	public int getLogFileLifespan()
	{
		return _logFileLifespan;
	}
	 /**
	  * Sets the maximum age of a log file before it's deleted.
	  * 
	  * @param days  the maximum age of a log file before it's deleted
	  */
	public void setLogFileLifespan(int days)
	{
		_logFileLifespan = days;
	}
	
	/**
	 * Returns the model associated with the Email notification information.
	 * 
     * @return The model associated with Email.
     */
	public EmailModel getEmailModel()
	{
		return _emailModel;
	}	

	/**
	 * Returns the model associated with the SNMP notification information.
	 * 
     * @return The model associated with SNMP.
     */
	public SnmpModel getSnmpModel()
	{
		return _snmpModel;
	}	
	
	/**
	 * Returns the measurement delay time in seconds.
	 * <p>
	 * The delay time is the time between each measurement before the next measurement is taken.
	 *
	 * @return The measurement delay time in seconds.
	 */
	public double getMeasurementDelay()
	{
		return _measurementDelaySeconds;
	}

	/** 
	 * Sets the measurement delay time in seconds.
	 * <p>
	 * The delay time is the time between each measurement before the next measurement is taken.
	 *
	 * @param seconds  the measurement delay time in seconds
	 */
	public void setMeasurementDelay(double seconds)
	{
		_measurementDelaySeconds = seconds;
	}
	
	/**
	 * Returns the Analysis types available to the Carrier Monitor.
	 * 
	 * @return the Analysis types available to the Carrier Monitor
	 */
	public ArrayList<Analysis> getAvailableAnalyses()
	{
		// A new list and new analyses are built on each call, so changes to the result are not
		// shared.
		final ArrayList<Analysis> analysisList = new ArrayList<Analysis>();
		analysisList.add(new BandPowerAnalysis());
		analysisList.add(new PresenceOfACarrierAnalysis());
		
	    return analysisList;
	}
	
	/**
	 * Returns an Analysis object corresponding to the one provided in the argument.
	 * 
	 * @param analysisTitle  the analysis type title
	 * @param analysisParameters  the parameters of the analysis
	 * @return the Analysis object corresponding to the one provided in the argument, or null if the title is unknown
	 */
	public static Analysis create(String analysisTitle, ArrayList<AnalysisParameter> analysisParameters)
	{
		Analysis analysis = null;
		// Titles must match exactly, case included; any other title returns null. A null title
		// throws.
		if (analysisTitle.equals("Band Power"))
		{
			analysis = new BandPowerAnalysis(analysisParameters);
		}
		else if (analysisTitle.equals("Presence of a Carrier"))
		{
			analysis = new PresenceOfACarrierAnalysis(analysisParameters);
		}
		return analysis;	
	}
	
}
