package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.CaptureTime;
import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.MaxCaptureTime;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceId;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Class for doing a single sweep in "Overview Mode" where we take a single sweep across the full
 * frequency range the decimator can handle, record the data in a separate trace, and then go back
 * to the original settings that we started with.
 * 
 */
public class OverviewSweepTransaction extends SweepTransaction
{
    private TraceId _traceId = TraceId.OVERVIEW;
    private Settings _originalDesiredSettings;
    private Settings _overviewModeSettings;

    /**
     * Class constructor
     *
     * @param decimator The Decimator object that this transaction belongs to.
     * @param overviewModeSettings The desired overview mode settings
     * @param sessionId The session id under which this transaction is executing
     */
    public OverviewSweepTransaction(Decimator decimator,
                                    Settings overviewModeSettings,
                                    SessionId sessionId)
    {
        super(decimator, sessionId, false);
        // Snapshot taken before the overview settings replace the desired settings, so the
        // pre-overview capture mode and overview mode can be read after the sweep.
        _originalDesiredSettings = new Settings(decimator.getCurrentDesiredSettings());
        // Separate copy kept so the overview center and span survive even if _desiredSettings is
        // later changed, for example by the max capture time reply.
        _overviewModeSettings = new Settings(overviewModeSettings);
        // The desired settings hold their own copy of the overview settings, so data traces are
        // tagged with the overview center, span and RBW.
        _desiredSettings.set(new Settings(overviewModeSettings));
    }

    /**
     * Override - see super class for doc. We get both the decimator settings and the spectrum config messages done first
     */
    @Override
    public void execute(Settings ignored) throws InterruptedException
    {
        _logger.info("Executing an overview single sweep for session: " + _sessionId.toString()
                        + " for card: " + _decimator.getCardId().toDebugString());

        // Send the config settings
        sendConfig();

        // Send spectrum settings
        sendConfigSpectrum();

        // And start the sweep
        ConnectionTimeout connectionTimeout = (ConnectionTimeout) ignored.getSetting(SettingKey.CONNECTION_TIMEOUT);
        // Stays true on products without capture time support, so those always start the capture.
        boolean okToStartCapture = true;
        long sweepTimeoutMsec;
        if (CurrentProduct.instance().supportsCaptureTime())
        {
            // Make sure the capture time is reasonable before we start the capture.
            Settings desiredSettings = _decimator.getCurrentDesiredSettings();
            // If this returns false the capture, the data wait and the settings restore are all
            // skipped.
            okToStartCapture = ensureCaptureTimeIsLessThanMaxCaptureTime(desiredSettings);

            // Base the timeout on the current capture time.
            float seconds = 1000.0f;
            // Converts seconds to milliseconds: a total capture time of 2.5 s gives a 2500 ms wait
            // for data.
            sweepTimeoutMsec = (long) (seconds * _captureTime.get().getTotalTimeInSeconds());
        }
        else
        {
            // This product does not support getting capture time values so we'll set a default.
            _captureTime.set(new CaptureTime(6.0f, 6.0f));

            // Default of 6.0 + 6.0 s plus the connection timeout; with a timeout of 10 s this
            // gives (12 + 10) * 1000 = 22000 ms.
            float seconds = 1000.0f;
            sweepTimeoutMsec = (long) (seconds * (_captureTime.get().getTotalTimeInSeconds() + connectionTimeout.getValue()));
        }

        if (okToStartCapture)
        {
            try
            {
                sendStartCapture();
                // Now that we've started the capture, request the data and wait for it to come back.
                _rxDataCountdownLatch = new CountDownLatch(1);
                sendGetData();
                // A timeout or an interrupt only marks the transaction stopped; the code below
                // still restores the settings.
                if (!_rxDataCountdownLatch.await(sweepTimeoutMsec, TimeUnit.MILLISECONDS))
                {
                    // The data didn't arrive in time, so stop.
                    _stopped = true;
                }
            }
            catch (InterruptedException e)
            {
                _stopped = true;
            }

            // OK, our work is done. If we were operating in continuous mode, or the overview mode
            // isn't 'ON_FULL_SPAN', apply settings again.
            CaptureMode captureMode = (CaptureMode) _originalDesiredSettings.getSetting(SettingKey.CAPTURE_MODE);
            OverviewMode overviewModeSetting = (OverviewMode) _originalDesiredSettings.getSetting(SettingKey.OVERVIEW_MODE);
            // A single sweep with ON_FULL_SPAN overview needs no restore and sends nothing.
            if ((captureMode == CaptureMode.CONTINUOUS) || (overviewModeSetting != OverviewMode.ON_FULL_SPAN))
            {
                List<Setting> settingsList = new ArrayList<Setting>();

                // In continuous mode with ON_FULL_SPAN the list stays empty, so setSettings is
                // called with no settings.
                if (overviewModeSetting != OverviewMode.ON_FULL_SPAN)
                {
                    // In non-full span overview mode, set the center frequency and a narrower span.
                    CenterFrequency overviewCenterFrequency = (CenterFrequency) _overviewModeSettings.getSetting(SettingKey.CENTER_FREQUENCY);
                    Span overviewSpan = (Span) _overviewModeSettings.getSetting(SettingKey.SPAN);

                    // The span we need to set is smaller than the span we were in overview mode.
                    Span originalSpan = new Span(0.05 * overviewSpan.getValue(), overviewSpan.getFrequencyUnit());

                    settingsList.add(overviewCenterFrequency);
                    settingsList.add(originalSpan);
                }
                // The restore uses the settings passed to execute, not the snapshot taken in the
                // constructor.
                _decimator.setSettings(settingsList, ignored, _sessionId);
            }
        }

        _logger.info("Overview measurement ending");
    }

    /**
     * Override - see super class for doc. We are only listening for a few of these messages types in an overview sweep and
     * we ignore the rest
     */
    @Override
    public void messageRxd(String rxdMsg)
    {
        // Order matters because prefixes are matched with startsWith; a CONFIG prefix that starts
        // a longer prefix would capture it if checked earlier.
        if (rxdMsg.startsWith(MessageType.STOP_CONTINUOUS_ABORT.getPrefix()))
        {
            _stopCountdownLatch.countDown();
        }
        else if (rxdMsg.startsWith(MessageType.CAPTURE_TIME.getPrefix()))
        {
            CaptureTime captureTime = Message.extractCaptureTime(rxdMsg);
            _captureTime.set(captureTime);
            _captureTimeCountdownLatch.countDown();
        }
        else if (rxdMsg.startsWith(MessageType.CONFIG_RBW_SPEC.getPrefix()))
        {
            // RBW and VBW replies count down the same latch, which sendConfigSpectrum uses to wait
            // for both.
            _countdownLatch.countDown();
        }
        else if (rxdMsg.startsWith(MessageType.CONFIG_VBW_SPEC.getPrefix()))
        {
            _countdownLatch.countDown();
        }
        else if (rxdMsg.startsWith(MessageType.CONFIG.getPrefix()))
        {
            _configCountdownLatch.countDown();
        }
        else if (rxdMsg.startsWith(MessageType.START_CAPTURE.getPrefix()))
        {
            _startCountdownLatch.countDown();
        }
        else if (rxdMsg.startsWith(MessageType.START_CONTINUOUS.getPrefix()))
        {
            _startCountdownLatch.countDown();
        }
        else if (rxdMsg.startsWith(MessageType.SET_MAX_CAPTURE_TIME.getPrefix()))
        {
            // The max capture time reply is turned into a ConnectionTimeout in whole seconds; the
            // cast drops any fraction, so 7.9 s becomes 7.
            MaxCaptureTime maxCaptureTime = Message.extractSetMaxCaptureTime(rxdMsg);
            List<Setting> settings = new ArrayList<Setting>();
            ConnectionTimeout connectionTimeout = new ConnectionTimeout((int) maxCaptureTime.getTimeInSeconds());
            settings.add(connectionTimeout);

            // Set this new setting in the current desired settings.
            Settings currentDesiredSettings = _desiredSettings.get();
            // Marked as user-set in the overview desired settings as well as published to
            // listeners.
            currentDesiredSettings.setSetting(connectionTimeout, true);

            _decimator.fireSettingsRxd(settings);

            _maxCaptureTimeCountdownLatch.countDown();
        }
    }

    /**
     * Record this trace then exit
     *
     * @see com.pellevex.decimator.controller.comm.MessageListener#messageRxd(java.lang.String,long,long,float[])
     */
    @Override
    public void messageRxd(String origin, long vbwRBW, long extentHz, float[] amplitudesDbm)
    {
        // Tags the trace with the overview settings, not the settings the device reported.
        CenterFrequency centerFrequency = (CenterFrequency) _desiredSettings.get().getSetting(SettingKey.CENTER_FREQUENCY);
        Span span = (Span) _desiredSettings.get().getSetting(SettingKey.SPAN);
        Rbw rbw = new Rbw((Rbw) _desiredSettings.get().getSetting(SettingKey.RBW));
        // Start frequency is the center minus half the span: center 1000 MHz and span 200 MHz give
        // 900 MHz.
        Frequency startFreq = new Frequency(centerFrequency.getValueHz() - (0.5 * span.getValueHz()), FrequencyUnit.HZ);
        Trace trace = new Trace(_traceId, amplitudesDbm, vbwRBW, extentHz, centerFrequency, span, rbw, startFreq);
        _decimator.fireTraceRxd(trace);
        // Counted down only after the trace has been published, so execute resumes after listeners
        // have it.
        _rxDataCountdownLatch.countDown();
    }
}
