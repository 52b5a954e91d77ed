/*
 * Defines the string constants used as tag and key names in project XML, grouped by the section
 * comments. The class has no methods and no instance members. Several constants in different
 * groups share one value, such as the five equal to "Name", so code that sees only the text cannot
 * tell them apart. STATE_NAME_DELIMITER is the one constant that is a separator rather than a
 * name.
 */
package com.pellevex.decimator.view.menu.saveopen;

/**
 * Every field is a compile-time constant, which Java copies into the classes that use it; after
 * changing a value, recompile those classes too, or they keep the old text.
 */
public class ProjectXmlKeys
{
    // Top-level tags
    public static final String DECIMATOR            = "Decimator";
    public static final String VERSION              = "Version";
    public static final String ID                   = "Id";

    // Tags for DesiredSettings and their children 
    public static final String DESIRED_SETTINGS     = "DesiredSettings";
    public static final String ATTENUATION          = "Attenuation";
    public static final String AUTO_ATTENUATION     = "AutoAttenuation";
    public static final String AUTO_YAXIS           = "AutoYaxis";
    public static final String CAPTURE_MODE         = "CaptureMode";
    public static final String CARD_ID              = "CardId";
    public static final String CROSS_POL_MODE       = "CrossPolMode";
    public static final String CROSS_POL_PEAK_MARKER_MODE = "CrossPolPeakMarkerMode";
    public static final String CROSS_POL_SWITCH_PORT    = "CrossPolSwitchPort";
    /**
     * Shares the text "IpAddress" with TRAP_DESTINATION_IP_ADDRESS; the two constants are
     * different names for the same string.
     */
    public static final String IP_ADDRESS           = "IpAddress";
    /**
     * Same text "Port" as MAIL_SERVER_PORT and TRAP_DESTINATION_PORT; changing one of the three
     * values makes it differ from the others.
     */
    public static final String PORT                 = "Port";
    /**
     * Not interchangeable with FREQUENCY, FREQ or LINE_FREQ, whose values are all different
     * strings.
     */
    public static final String CENTER_FREQUENCY     = "CenterFrequency";
    public static final String COLOR_SCHEME         = "ColorScheme";
    public static final String CONNECTION_TIMEOUT   = "ConnectionTimeout";
    public static final String DATA_FORMAT          = "DataFormat";
    public static final String DB_PER_DIV           = "DbPerDiv";
    public static final String DETECTOR_MODE        = "DetectorMode";
    public static final String FFT_LENGTH           = "FftLength";
    public static final String FFT_OVERLAP          = "FftOverlap";
    public static final String FFT_WINDOW           = "FftWindow";
    public static final String HOLD_MODE            = "HoldMode";
    public static final String MAX_CENTER_FREQUENCY = "MaxCenterFrequency";
    public static final String MAX_DECIMATOR_SPAN   = "MaxDecimatorSpan";
    public static final String MAX_SPAN             = "MaxSpan";
    public static final String MIN_CENTER_FREQUENCY = "MinCenterFrequency";
    public static final String MIN_SPAN             = "MinSpan";
    public static final String NUM_AVERAGES         = "NumAverages";
    public static final String OPTIMIZATION         = "Optimization";
    /**
     * A single key in this settings group, separate from the OVERVIEW_STATES and OVERVIEW_STATE
     * pair near the end.
     */
    public static final String OVERVIEW_MODE        = "OverviewMode";
    public static final String RATIO                = "Ratio";
    public static final String RBW                  = "Rbw";
    public static final String RBW_MODE             = "RbwMode";
    public static final String REFERENCE_LEVEL      = "ReferenceLevel";
    public static final String REFERENCE_SELECT     = "ReferenceSelect";
    public static final String SESSION_NAME         = "SessionName";
    public static final String SPAN                 = "Span";
    public static final String SPECTRAL_INVERSION   = "SpectralInversion";
    public static final String SWITCH_COUNT         = "SwitchCount";
    public static final String SWITCH_PORT          = "SwitchPort";
    public static final String VBW                  = "Vbw";
    public static final String VBW_MODE             = "VbwMode";
    public static final String VIRTUAL_KEYBOARD_MODE        = "VirtualKeyboardMode";

// Tags used for color values for ColorScheme and Trace
    public static final String COLOR                = "Color";
    /**
     * Red, Green and Blue are three separate keys, one for each component of a color.
     */
    public static final String RED                  = "Red";
    public static final String GREEN                = "Green";
    public static final String BLUE                 = "Blue";

// Tags used in Decimator
    public static final String TRACES               = "Traces";
    public static final String ACTIVE_TRACE         = "ActiveTrace";

// Tags used in Traces
    public static final String TRACE                = "Trace";
    public static final String VISIBLE              = "Visible";
    public static final String THICKNESS            = "Thickness";

// Tags used in Trace and Details
    public static final String FREQ_RENDERING       = "FreqRendering";
    public static final String AMPL_RENDERING       = "AmplRendering";
    public static final String DETAILS              = "Details";

// Tags used in Trace and Trace Points
    public static final String TRACE_POINTS         = "TracePoints";
    /**
     * Pairs here and below differ only by a trailing "s": TracePoints and TracePoint, Markers and
     * Marker, States and State, Recipients and Recipient, TrapDestinations and TrapDestination.
     */
    public static final String TRACE_POINT          = "TracePoint";
    public static final String FREQ                 = "Freq";
    public static final String POWER                = "Power";

// Tags used in Trace and Markers
    public static final String MARKERS              = "Markers";
    public static final String MARKER               = "Marker";
    public static final String MARKER_STYLE         = "MarkerStyle";
    public static final String MARKER_SHAPE         = "MarkerShape";
    public static final String MARKER_TRACE         = "MarkerTrace";
    public static final String FREQUENCY            = "Frequency";
    public static final String REFERENCE_FREQUENCY  = "ReferenceFrequency";
    public static final String REFERENCE_TRACE_POINT  = "ReferenceTracePoint";

// Tags used in Marker
    public static final String BANDPOWER            = "BandPower";

//Keys for States
    public static final String STATES               = "States";
    public static final String STATE                = "State";
    /**
     * A one-character separator, not a tag; it is the only value here that is not a word.
     */
    public static final String STATE_NAME_DELIMITER = "=";

//Keys for Carrier Monitor
    public static final String CARRIER_MONITOR = "CarrierMonitor";
    public static final String MEASUREMENT_DELAY = "MeasurementDelay";
    public static final String LOG_DIRECTORY = "LogDirectory";
    public static final String LOG_FILE_LIFESPAN = "LogFileLifespan";

    /**
     * EMAIL, FROM_EMAIL and RECIPIENT_EMAIL all equal "Email", so the constant chosen does not
     * change the text.
     */
    public static final String EMAIL = "Email";
    /**
     * Same value as SNMP_MASTER_SWITCH; the email and SNMP sections each have a key with the text
     * "MasterSwitch".
     */
    public static final String MASTER_SWITCH = "MasterSwitch";
    public static final String MAIL_SERVER = "MailServer";
    /**
     * One of five constants equal to "Name", with FROM_NAME, RECIPIENT_NAME,
     * ANALYSIS_PARAMETER_NAME and MEASUREMENT_ANALYSIS_PARAMETER_NAME.
     */
    public static final String MAIL_SERVER_NAME = "Name";
    public static final String MAIL_SERVER_PORT = "Port";
    public static final String MAIL_AUTHENTICATION = "MailAuthentication";
    public static final String MAIL_AUTHENTICATION_STYLE = "MailAuthenticationStyle";
    /**
     * SSL and TLS each get their own user name and password keys, four distinct values in all.
     */
    public static final String MAIL_SSL_USERNAME = "SslUserName";
    public static final String MAIL_SSL_PASSWORD = "SslPassword";
    public static final String MAIL_TLS_USERNAME = "TlsUserName";
    public static final String MAIL_TLS_PASSWORD = "TlsPassword";
    
    public static final String FROM = "From";
    public static final String FROM_EMAIL = "Email";
    public static final String FROM_NAME = "Name";
    public static final String RECIPIENTS = "Recipients";
    public static final String RECIPIENT = "Recipient";
    public static final String RECIPIENT_EMAIL = "Email";
    public static final String RECIPIENT_NAME = "Name";
    public static final String RECIPIENT_STYLE = "RecipientStyle";

    // Keys for SNMP
    public static final String SNMP = "Snmp";
    public static final String SNMP_MASTER_SWITCH = "MasterSwitch";

    public static final String TRAP_DESTINATIONS = "TrapDestinations";
    public static final String TRAP_DESTINATION = "TrapDestination";
    public static final String TRAP_DESTINATION_IP_ADDRESS = "IpAddress";
    public static final String TRAP_DESTINATION_PORT = "Port";
    public static final String TRAP_DESTINATION_COMMUNITY = "Community";

// Keys for Carrier Watch configuration 
    public static final String ANALYSES_DEFAULTS                = "AnalysisDefaults";
    /**
     * ANALYSES_DEFAULTS just above has the value "AnalysisDefaults", with a singular "Analysis",
     * unlike its constant name.
     */
    public static final String ANALYSIS                         = "Analysis";
    /**
     * ANALYSIS, ANALYSIS_NAME, ANALYSIS_PARAMETERS, ANALYSIS_PARAMETER and ANALYSIS_PARAMETER_NAME
     * each have the same value as their MEASUREMENT_ANALYSIS counterpart below.
     */
    public static final String ANALYSIS_NAME                    = "AnalysisName";
    public static final String ANALYSIS_PARAMETERS              = "AnalysisParameters";
    public static final String ANALYSIS_PARAMETER               = "AnalysisParameter";
    public static final String ANALYSIS_PARAMETER_NAME          = "Name";
    public static final String ANALYSIS_PARAMETER_VALUE         = "Value";
    public static final String MEASUREMENTS                     = "Measurements";
    public static final String MEASUREMENT                      = "Measurement";
    public static final String MEASUREMENT_NAME                 = "MeasurementName";
    /**
     * The values spell out "Bandwidth" in full, though the constant names say BW.
     */
    public static final String MEASUREMENT_IS_CARRIER_BW_OVERRIDE  = "IsCarrierBandwidthOverride";
    public static final String MEASUREMENT_CARRIER_BW_SPAN          = "CarrierBandwidthSpan";
    /**
     * "Analyses" is a different string from the "AnalysisDefaults" of ANALYSES_DEFAULTS.
     */
    public static final String MEASUREMENT_ANALYSES             = "Analyses";
    public static final String MEASUREMENT_ANALYSIS             = "Analysis";
    public static final String MEASUREMENT_ANALYSIS_NAME        = "AnalysisName";
    public static final String MEASUREMENT_ANALYSIS_PARAMETERS  = "AnalysisParameters";
    public static final String MEASUREMENT_ANALYSIS_PARAMETER   = "AnalysisParameter";
    public static final String MEASUREMENT_ANALYSIS_PARAMETER_NAME  = "Name";
    public static final String MEASUREMENT_ANALYSIS_PARAMETER_USE_DEFAULT   = "UseDefault";
    public static final String MEASUREMENT_ANALYSIS_PARAMETER_OVERRIDE      = "Override";
    /**
     * Equals the value of STATE, so both constants give the text "State".
     */
    public static final String MEASUREMENT_STATE                = "State";
    public static final String MEASUREMENT_NOTIFICATION         = "Notification";
    public static final String MEASUREMENT_SEND_EMAIL           = "SendEmail";
    public static final String MEASUREMENT_RAISE_SNMP_TRAP      = "RaiseSnmpTrap";
    
    /**
     * Values in this group repeat the "CarrierWatch" prefix, e.g. CARRIER_WATCH_NUM_COLS is
     * "CarrierWatchNumCols", whereas MEASUREMENT_DELAY in the CarrierMonitor group is just
     * "MeasurementDelay".
     */
    public static final String CARRIER_WATCH = "CarrierWatch";
    public static final String CARRIER_WATCH_MODE = "CarrierWatchMode";
    public static final String CARRIER_WATCH_NUM_COLS = "CarrierWatchNumCols";
    public static final String CARRIER_WATCH_USER_DEFINED_MEASUREMENT_NAMES = "CarrierWatchUserDefinedMeasurementNames";
    public static final String CARRIER_WATCH_HISTORICAL_ALARM = "CarrierWatchHistoricalAlarm";
    public static final String CARRIER_WATCH_HISTORICAL_ALARM_VALUE = "CarrierWatchHistoricalAlarmValue";
    /**
     * Both of the following keys extend the text of CARRIER_WATCH_HISTORICAL_ALARM; TIME_UNITS
     * here differs from the plain UNITS key at the end.
     */
    public static final String CARRIER_WATCH_HISTORICAL_ALARM_TIME_UNITS = "CarrierWatchHistoricalAlarmTimeUnits";
    public static final String CARRIER_WATCH_ZOOM_PLAYBACK_DELAY = "CarrierWatchZoomPlaybackDelay";
    
    
    /**
     * Five reference-line keys; in the two numbered ones the digits 1 and 2 are part of the text.
     */
    public static final String REF_LINES = "RefLines";
    public static final String REF_LINE1 = "RefLine1";
    public static final String REF_LINE2 = "RefLine2";
    public static final String MAX_REF_LINE = "MaxRefLine";
    public static final String MIN_REF_LINE = "MinRefLine";
    
    /**
     * Four frequency-line keys; LINE_FREQ is "LineFreq", distinct from FREQ and FREQUENCY
     * elsewhere.
     */
    public static final String FREQ_LINES = "FreqLines";
    public static final String FREQ_LINE1 = "FreqLine1";
    public static final String FREQ_LINE2 = "FreqLine2";
    public static final String LINE_FREQ = "LineFreq";
    
    /**
     * A plural and singular pair like the others, with values distinct from STATES and STATE.
     */
    public static final String OVERVIEW_STATES = "OverviewStates";
    public static final String OVERVIEW_STATE = "OverviewState";

    /**
     * Plain "Units", distinct from CARRIER_WATCH_HISTORICAL_ALARM_TIME_UNITS.
     */
    public static final String UNITS = "Units";

}
