package com.pellevex.decimator.model.carriermonitor.measurement;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisResult;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This is the main data structure in the Carrier Monitor feature.  A Measurement contains
 * the hardware setup for the Decimator modules, the measurement processing data, analyses and
 * more.
 */
public class Measurement
{
    private String _name = null;
    private Settings _settings = null;
    private boolean _overrideSpan = false;
    private Frequency _carrierBandwidthOverride = null;
    private BufferedImage _image = null;
    private ArrayList<Analysis> _analysisList = new ArrayList<Analysis>();
    private EmailNotificationType _emailNotificationType = EmailNotificationType.NONE;
    private SnmpNotificationType _snmpNotificationType = SnmpNotificationType.NONE;
    private CountDownLatch _imageCountDownLatch = null;
    private Trace _minTrace = null;
    private Trace _maxTrace = null;
    private Trace _trace = null;
    /**
     * Epoch time means the measurement has never entered the alarm state.
     */
    private Date _enteredIntoAlarmState = new Date(0);

    /**
     * creates an object containing all the parts of the analyzed "measurement"
     * 
     * @param name the label associated with the measure
     * @param settings the instrument settings (frequency start, stop, resolution, etc)
     * @param overrideSpan the override span flag
     * @param carrierBandwidthOverride the user defined range of span data to consider in the analysis
     * @param analysisList the list of tests to apply to the data that has been captured to determine the state of the measurement
     * @param emailNotificationType how emails about the measurement state will be sent
     * @param snmpNotificationType how snmp traps about the measurement state will be sent
     */
    public Measurement(String name, Settings settings, boolean overrideSpan, Frequency carrierBandwidthOverride, ArrayList<Analysis> analysisList, EmailNotificationType emailNotificationType, SnmpNotificationType snmpNotificationType)
    {
        _name = name;
        // Goes through setSettings so the stored settings are always a copy with single capture
        // disabled.
        setSettings(settings);
        _overrideSpan = overrideSpan;
        _carrierBandwidthOverride = carrierBandwidthOverride;
        // The list is kept by reference, not copied; addAnalysis and removeAnalysis change the
        // caller's list too.
        _analysisList = analysisList;
        _emailNotificationType = emailNotificationType;
        _snmpNotificationType = snmpNotificationType;
    }

    /**
     * Sets the configuration for the RF analyzer
     * 
     * @param settings configuration object for the instrument
     */
    public void setSettings(Settings settings)
    {
        // The caller's settings are copied, so later edits to the caller's object do not reach
        // this measurement and capture mode is forced off only on the copy.
        Settings _tempSettings = new Settings(settings);
        _tempSettings.setSetting(CaptureMode.SINGLE, false);
        _settings = _tempSettings;
    }

    /**
     * gets the settings
     * 
     * @return returns the settings data structure
     */
    public Settings getSettings()
    {
        return _settings;
    }

    /** 
     * gets the name of this measurement
     * 
     * @return returns measurement name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * gets the flag denoting that span is being overriden
     * 
     * @return returns the override span flag
     */
    public boolean isOverrideSpan()
    {
        return _overrideSpan;
    }

    /**
     * sets the override span flag
     * 
     * @param overrideSpan the override span flag
     */
    public void setOverrideSpan(boolean overrideSpan)
    {
        _overrideSpan = overrideSpan;
    }

    /** 
     * gets the overriden carrier bandwidth
     * 
     * @return returns overriden carrier bandwidth
     */
    public Frequency getCarrierBandwidthOverride()
    {
        return _carrierBandwidthOverride;
    }

    /**
     * sets the overriden carrier bandwidth
     * 
     * @param carrierBandwidthOverride the user defined range of span data to consider
     */
    public void setCarrierBandwidthOverride(Frequency carrierBandwidthOverride)
    {
        _carrierBandwidthOverride = carrierBandwidthOverride;
    }

    /**
     * gets the minimum trace acquired for this measurement
     * 
     * @return min trace
     */
    public Trace getMinTrace()
    {
        return _minTrace;
    }

    /**
     * sets the minimum trace
     * 
     * @param trace new minimum trace
     */
    public void setMinTrace(Trace trace)
    {
        _minTrace = trace;
    }

    /**
     * returns the max trace
     * 
     * @return max trace
     */
    public Trace getMaxTrace()
    {
        return _maxTrace;
    }

    /**
     * sets the max trace
     * 
     * @param trace new max trace
     */
    public void setMaxTrace(Trace trace)
    {
        _maxTrace = trace;
    }

    /**
     * gets the acquired trace for this measurement
     * 
     * @return trace
     */
    public Trace getTrace()
    {
        return _trace;
    }

    /**
     * sets the trace
     * 
     * @param trace new trace
     */
    public void setTrace(Trace trace)
    {
        _trace = trace;
    }

    /**
     * gets the overall status based on the state of all analyses
     * 
     * @return ovrall status
     */
    public AnalysisStatus getOverallStatus()
    {
        // An empty analysis list gives UNKNOWN, because the result starts there and no loop pass
        // changes it.
        AnalysisStatus result = AnalysisStatus.UNKNOWN;

        for (Analysis analysis : _analysisList)
        {
            AnalysisStatus status = analysis.getAnalysisStatus();
            // FAIL wins immediately: one failing analysis makes the whole measurement FAIL
            // regardless of the others.
            if (status == AnalysisStatus.FAIL)
            {
                result = AnalysisStatus.FAIL;
                break;
            }
            else if (status == AnalysisStatus.PASS)
            {
                result = AnalysisStatus.PASS;
            }
        }

        // Any unknown analysis makes a non-failing result unknown
        if (result != AnalysisStatus.FAIL)
        {
            for (Analysis analysis : _analysisList)
            {
                if (analysis.getAnalysisStatus() == AnalysisStatus.UNKNOWN)
                {
                    result = AnalysisStatus.UNKNOWN;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * gets the overall status based on the state of all analyses for a specific time
     * 
     * @param measurementTime The time to use to pull the data.
     * 
     * @return ovrall status
     */
    public AnalysisStatus getOverallStatus(Date measurementTime)
    {
        // Same rules as getOverallStatus(), but each analysis is asked for its status at the given
        // time.
        AnalysisStatus result = AnalysisStatus.UNKNOWN;

        for (Analysis analysis : _analysisList)
        {
            AnalysisStatus status = analysis.getAnalysisStatus(measurementTime);
            if (status == AnalysisStatus.FAIL)
            {
                result = AnalysisStatus.FAIL;
                break;
            }
            else if (status == AnalysisStatus.PASS)
            {
                result = AnalysisStatus.PASS;
            }
        }

        // Any unknown analysis makes a non-failing result unknown
        if (result != AnalysisStatus.FAIL)
        {
            for (Analysis analysis : _analysisList)
            {
                if (analysis.getAnalysisStatus(measurementTime) == AnalysisStatus.UNKNOWN)
                {
                    result = AnalysisStatus.UNKNOWN;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * gets the email notification type.
     * The possible types of notification include
     * NONE - no email notification
     * ON_STATE_CHANGE - email notification on state change
     * 
     * @return returns email notification type
     */
    public EmailNotificationType getEmailNotificationType()
    {
        return _emailNotificationType;
    }

    /**
     * sets the email notification type
     * 
     * @param emailNotificationType notification type 
     */
    public void setEmailNotificationType(EmailNotificationType emailNotificationType)
    {
        _emailNotificationType = emailNotificationType;
    }

    /**
     * gets the snmp notification type.
     * The possible types of notification include
     * NONE - no snmp notification
     * ALWAYS - always send snmp notification
     * 
     * @return returns snmp notification type
     */
    public SnmpNotificationType getSnmpNotificationType()
    {
        return _snmpNotificationType;
    }

    /**
     * sets the snmp notification type
     * 
     * @param snmpNotificationType notification type 
     */
    public void setSnmpNotificationType(SnmpNotificationType snmpNotificationType)
    {
        _snmpNotificationType = snmpNotificationType;
    }

    /**
     * executes the analysis on this measurement
     * 
     * @param trace the span to consider (only used if the span is overriden)
     * @param model decimator model needed for gps and other decimator specific data
     * @param logFile the path and file to which to write the analysis results.  If null, no logging results.
     * @param measurementTime The time to use to pull the data.
     * 
     * @return list of final analysis results
     */
    public ArrayList<AnalysisResult> executeAnalyses(Trace trace, DecimatorModel model, File logFile, Date measurementTime)
    {
        ArrayList<AnalysisResult> gResult = new ArrayList<AnalysisResult>();

        // Determine the applicable frequency span
        Trace processSpan = null;
        // With the override, the analysed range is centre frequency plus or minus half the
        // override bandwidth; e.g. centre 1000 MHz and override 2 MHz give 999 to 1001 MHz. The
        // override bandwidth must be set or this throws.
        if (_overrideSpan == true)
        {
            CenterFrequency centerFrequency = (CenterFrequency) this.getSettings().getSetting(SettingKey.CENTER_FREQUENCY);

            Frequency bandwidth = new Frequency(this.getCarrierBandwidthOverride().getValueHz() / 2.0, FrequencyUnit.HZ);

            // create the new frequency limits
            Frequency startLimit = new Frequency(centerFrequency.getValueHz() - bandwidth.getValueHz(), FrequencyUnit.HZ);
            Frequency stopLimit = new Frequency(centerFrequency.getValueHz() + bandwidth.getValueHz(), FrequencyUnit.HZ);
            // The RBW setting is copied before being handed to the subset trace.
            Rbw rbw = new Rbw((Rbw) this.getSettings().getSetting(SettingKey.RBW));

            // Create a subset view of the trace data that encapsulates the override bandwidth values.
            processSpan = new Trace(trace, startLimit, stopLimit, rbw);
        }

        // Status is taken before and after running the analyses so that only a transition into
        // FAIL updates the alarm entry time.
        AnalysisStatus initialOverallAnalysisStatus = getOverallStatus();

        for (Analysis analysis : _analysisList)
        {
            Trace traceToUse = trace;
            if (_overrideSpan == true)
            {
                traceToUse = processSpan;
            }

            // Results are added in analysis list order, one per analysis.
            gResult.add(analysis.execute(traceToUse, model, measurementTime));

            if (logFile != null)
            {
                analysis.logResult(model, logFile, measurementTime);
            }
        }

        AnalysisStatus newOverallAnalysisStatus = getOverallStatus();
        // Staying in FAIL keeps the first entry time; leaving FAIL does not reset it.
        if ((initialOverallAnalysisStatus != AnalysisStatus.FAIL) && (newOverallAnalysisStatus == AnalysisStatus.FAIL))
        {
            // It's just entered the alarm state
            _enteredIntoAlarmState = measurementTime;
        }

        return gResult;
    }

    /**
     * gets the analysis list
     * 
     * @return analyses assigned to this measurement
     */
    public ArrayList<Analysis> getAnalyses()
    {
        return _analysisList;
    }

    /**
     * gets an analysis by name
     * 
     * @param name analysis label
     * 
     * @return returns analysis matching label
     */
    public Analysis getAnalysis(String name)
    {
        Analysis result = null;

        for (Analysis analysis : _analysisList)
        {
            // First analysis whose name equals the argument wins; returns null if none match.
            if (analysis.getName().equals(name))
            {
                result = analysis;
                break;
            }
        }

        return result;
    }

    /**
     * gets the date the measurement entered the alarm state
     * 
     * @return The date and time the measurement entered the alarm state
     */
    public Date getEnteredIntoAlarmStateDate()
    {
        return _enteredIntoAlarmState;
    }

    /**
     * returns the measurement name
     * 
     * @return measurement name
     */
    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * resets the image data and create new threading object.  
     */
    public void resetScreenImage()
    {
        _image = null;
        // A new single-count latch per capture, so getScreenImageAndWait blocks until the next
        // setScreenImage call.
        _imageCountDownLatch = new CountDownLatch(1);
    }

    /**
     * gets the screen image, but only after waiting for it.
     * @return return the screen image
     */
    public BufferedImage getScreenImageAndWait()
    {
        try
        {
            // Waits at most five seconds; on timeout or interrupt the current image, possibly
            // null, is returned. Throws if resetScreenImage was never called.
            _imageCountDownLatch.await(5000, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            //ignore
        }
        return _image;
    }

    /**
     * sets the screen image and closes the threading object, activating the waiting resources.
     * 
     * @param image screen image of analyzer
     */
    public void setScreenImage(BufferedImage image)
    {
        _image = image;
        // Null check lets an image be set before any reset without failing.
        if (_imageCountDownLatch != null)
        {
            _imageCountDownLatch.countDown();
        }
    }

    /**
     * gets the screen image only, without waiting
     * 
     * @return screen image of analyzer
     */
    public BufferedImage getScreenImage()
    {
        return _image;
    }

    /**
     * adds an analysis to this measurement
     * 
     * @param analysis analysis object to add to the list
     */
    public void addAnalysis(Analysis analysis)
    {
        _analysisList.add(analysis);
    }

    /**
     * removes an analysis by label
     * @param name label of analysis to remove
     */
    public void removeAnalysis(String name)
    {
        Analysis analysisToDelete = null;

        for (Analysis analysis : _analysisList)
        {
            if (analysis.getName().equals(name))
            {
                analysisToDelete = analysis;
                break;
            }
        }

        if (analysisToDelete != null)
        {
            // Removes only the first analysis with that name; an unknown name does nothing.
            _analysisList.remove(analysisToDelete);
        }
    }
}
