/*
 * Base for transactions that configure the device and pull measurement data. execute only stores
 * the desired settings; subclasses call it first and then use the send helpers. Each helper reads
 * those settings to build a request, sends it over the Decimator's connection and blocks on a
 * fresh latch until the matching reply counts it down or the timeout passes. A timed-out reply
 * leads to disconnectReconnect, which stops the transaction, announces a trace acquisition timeout
 * and then runs the base reconnect. cleanUp ends a run: it aborts continuous mode, then either
 * reconnects or sends an empty settings list.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.CaptureTime;
import com.pellevex.decimator.controller.ConfigRbwSpectrum;
import com.pellevex.decimator.controller.ConfigVbwSpectrum;
import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.DecimatorConfiguration;
import com.pellevex.decimator.controller.comm.Connection;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.AutoAttenuation;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.DataFormat;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.FftLength;
import com.pellevex.decimator.model.settings.FftOverlap;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.settings.Vbw;
import com.pellevex.decimator.model.settings.VbwMode;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

public abstract class MeasurementTransaction extends Transaction {

    /**
     * Each latch is replaced with a new one of count 1 just before its request goes out, since a
     * CountDownLatch cannot be reset once released.
     */
    protected CountDownLatch _startCountdownLatch = new CountDownLatch(1);
    protected CountDownLatch _rxDataCountdownLatch = new CountDownLatch(1);
    protected CountDownLatch _stopCountdownLatch = new CountDownLatch(1);
    protected CountDownLatch _configCountdownLatch = new CountDownLatch(1);
    protected CountDownLatch _captureTimeCountdownLatch = new CountDownLatch(1);


    /**
     * Set by stop and by disconnectReconnect; subclasses check it to end their request loops.
     */
    protected boolean _stopped = false;
    /**
     * Empty until execute runs, so every send helper here needs execute to have been called first.
     */
    protected AtomicReference<Settings> _desiredSettings = new AtomicReference<>();
    protected boolean _continuous = false;
    /**
     * Last capture-time reply; sendGetData turns it into the acquisition time estimate.
     */
    protected AtomicReference<CaptureTime> _captureTime = new AtomicReference<>();

    public MeasurementTransaction(Decimator decimator, SessionId sessionId, boolean continuous) {
        super(decimator, sessionId);
        _continuous = continuous;
    }

    /**
     * Returns false on timeout instead of reconnecting, leaving that decision to cleanUp.
     */
    protected boolean sendStopContinuousAbort() throws InterruptedException {
        boolean result = true;

        Connection connection = _decimator.getConnection();

        _stopCountdownLatch = new CountDownLatch(1);

        connection.send(MessageType.STOP_CONTINUOUS_ABORT.getPrefix());

        if (!_stopCountdownLatch.await(getTimeoutMs(_desiredSettings.get()), TimeUnit.MILLISECONDS)) {
            result = false;
        }

        return result;
    }

    protected void sendConfigRbwSpectrum() throws InterruptedException {
        sendConfigRbwSpectrum(new ConfigRbwSpectrum(
                (CenterFrequency) _desiredSettings.get().getSetting(SettingKey.CENTER_FREQUENCY),
                (Span) _desiredSettings.get().getSetting(SettingKey.SPAN),
                (Rbw) _desiredSettings.get().getSetting(SettingKey.RBW),
                (FftWindow) _desiredSettings.get().getSetting(SettingKey.FFT_WINDOW),
                (FftOverlap) _desiredSettings.get().getSetting(SettingKey.FFT_OVERLAP),
                (NumAverages) _desiredSettings.get().getSetting(SettingKey.NUM_AVERAGES),
                (FftLength) _desiredSettings.get().getSetting(SettingKey.FFT_LENGTH))
        );
    }

    protected void sendConfigVbwSpectrum() throws InterruptedException {
        sendConfigVbwSpectrum(new ConfigVbwSpectrum(
                (CenterFrequency) _desiredSettings.get().getSetting(SettingKey.CENTER_FREQUENCY),
                (Span) _desiredSettings.get().getSetting(SettingKey.SPAN),
                (Rbw) _desiredSettings.get().getSetting(SettingKey.RBW),
                (FftWindow) _desiredSettings.get().getSetting(SettingKey.FFT_WINDOW),
                (FftOverlap) _desiredSettings.get().getSetting(SettingKey.FFT_OVERLAP),
                (Vbw) _desiredSettings.get().getSetting(SettingKey.VBW),
                (FftLength) _desiredSettings.get().getSetting(SettingKey.FFT_LENGTH))
        );
    }

    protected void sendConfigSpectrum() throws InterruptedException {
        // Compares the setting with the AVERAGES constant by reference. AVERAGES mode sends the
        // RBW form, which carries the average count; every other mode sends the VBW form, which
        // carries the VBW value.
        if (_desiredSettings.get().getSetting(SettingKey.VBW_MODE) == VbwMode.AVERAGES) {
            sendConfigRbwSpectrum();
        } else {
            sendConfigVbwSpectrum();
        }
    }

    protected void sendConfigRbwSpectrum(ConfigRbwSpectrum configRbwSpectrum) throws InterruptedException {
        Connection connection = _decimator.getConnection();
        _countdownLatch = new CountDownLatch(1);
        connection.send(Message.buildConfigRbwSpectrumMsg(configRbwSpectrum));
        // Both spectrum forms share this one latch, so only one of them can be awaited at a time.
        if (!_countdownLatch.await(getTimeoutMs(_desiredSettings.get()), TimeUnit.MILLISECONDS)) {
            disconnectReconnect();
        }
    }

    protected void sendConfigVbwSpectrum(ConfigVbwSpectrum configVbwSpectrum) throws InterruptedException {
        Connection connection = _decimator.getConnection();
        _countdownLatch = new CountDownLatch(1);
        connection.send(Message.buildConfigVbwSpectrumMsg(configVbwSpectrum));
        if (!_countdownLatch.await(getTimeoutMs(_desiredSettings.get()), TimeUnit.MILLISECONDS)) {
            disconnectReconnect();
        }
    }

    protected void sendConfig() throws InterruptedException {
        Connection connection = _decimator.getConnection();
        _configCountdownLatch = new CountDownLatch(1);
        connection.send(Message.buildConfigMsg(new DecimatorConfiguration(
                (SpectralInversion) _desiredSettings.get().getSetting(SettingKey.SPECTRAL_INVERSION),
                (AutoAttenuation) _desiredSettings.get().getSetting(SettingKey.AUTO_ATTENUATION),
                (ReferenceSelect) _desiredSettings.get().getSetting(SettingKey.REFERENCE_SELECT)
        )));
        // sendConfig, sendStartCapture and sendCaptureTime follow the same pattern: a timeout
        // reconnects and thereby stops the transaction, so callers check _stopped afterwards.
        if (!_configCountdownLatch.await(getTimeoutMs(_desiredSettings.get()), TimeUnit.MILLISECONDS)) {
            disconnectReconnect();
        }
    }

    protected void sendStartCapture() throws InterruptedException {
        _startCountdownLatch = new CountDownLatch(1);

        Connection connection = _decimator.getConnection();
        connection.send(MessageType.START_CAPTURE.getPrefix());

        if (!_startCountdownLatch.await(getTimeoutMs(_desiredSettings.get()), TimeUnit.MILLISECONDS)) {
            disconnectReconnect();
        }
    }

    protected void sendCaptureTime() throws InterruptedException {
        _captureTimeCountdownLatch = new CountDownLatch(1);

        Connection connection = _decimator.getConnection();
        connection.send(Message.buildCaptureTimeMsg());

        if (!_captureTimeCountdownLatch.await(getTimeoutMs(_desiredSettings.get()), TimeUnit.MILLISECONDS)) {
            disconnectReconnect();
        }
    }

    protected void sendGetData() throws InterruptedException {
        // Stays 0 when no capture time has been received. Otherwise seconds become milliseconds,
        // e.g. 0.25 s gives 250, with any fraction truncated by the cast.
        long trace_acq_time_est = 0;

        CaptureTime captureTime = _captureTime.get();
        if (captureTime != null) {
            trace_acq_time_est = (long) (captureTime.getTotalTimeInSeconds() * 1000f);
        }

        _decimator.fireTraceTraceBeingAcquired(trace_acq_time_est);


        Connection connection = _decimator.getConnection();

        DataFormat dataFormat = (DataFormat) _desiredSettings.get().getSetting(SettingKey.DATA_FORMAT);
        DetectorMode detectorMode = (DetectorMode) _desiredSettings.get().getSetting(SettingKey.DETECTOR_MODE);
        // The two flags are true only for LOG_DOMAIN format and NORMAL detector mode; equals is
        // called on the stored settings, so both must be present.
        connection.send(Message.buildGetDataMsg(dataFormat.equals(DataFormat.LOG_DOMAIN), detectorMode.equals(DetectorMode.NORMAL)));
    }

    /**
     * Continuous runs are aborted first, and a timed-out or interrupted abort forces a reconnect
     * even without an error. With neither condition, a true clearRxWhenLocked sends an empty
     * settings list along with the desired settings, and false does nothing more.
     */
    protected void cleanUp(boolean error, boolean clearRxWhenLocked) {
        boolean disconnect = false;

        if (_continuous) {
            try {
                if (!sendStopContinuousAbort()) {
                    disconnect = true;
                }
            } catch (InterruptedException e) {
                // log the message and reconnect
                _logger.log(Level.SEVERE, e.getMessage(), e);
                disconnect = true;
            }
        }

        if (error || disconnect)
            disconnectReconnect();
        else if (clearRxWhenLocked)
            _decimator.setSettings(new ArrayList<>(), _desiredSettings.get(), _sessionId);
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW_MEASUREMENTS;
    }

    @Override
    public void messageRxd(String message) {
        // Subclasses call this first and then handle their own reply prefixes.
        if (message.startsWith(MessageType.STOP_CONTINUOUS_ABORT.getPrefix())) {
            _stopCountdownLatch.countDown();
        } else if (message.startsWith(MessageType.CAPTURE_TIME.getPrefix())) {
            CaptureTime captureTime = Message.extractCaptureTime(message);
            _captureTime.set(captureTime);
            _captureTimeCountdownLatch.countDown();
        }
    }

    @Override
    public void messageRxd(String message, long start, long step, float[] yData) {
        // ignore
    }

    @Override
    public void connected() {
        // ignore
    }

    @Override
    public void connectionLost(String reason) {
        // ignore
    }

    @Override
    public void execute(Settings desiredSettings) throws InterruptedException {
        _desiredSettings.set(desiredSettings);
    }

    @Override
    public void stop() {
        _stopped = true;
    }

    @Override
    public void disconnectReconnect() {
        // Stopping first makes subclass loops that check _stopped exit after the reconnect.
        stop();
        _decimator.fireTraceTraceAcquisitionTimedOut();
        super.disconnectReconnect();
    }

    @Override
    public void rxError(String error) {
        // Default handling forwards the error to listeners; the lock-aware subclasses override it
        // to detect lock errors.
        _decimator.fireErrorRxd(error);
    }

    public void fireLocked(String message) {
        _decimator.fireLocked(message);
    }

    /**
     * Only forwards to the Decimator and leaves the locked flag as it is, whereas
     * LockedOutSweepTransaction also calls setLocked(false).
     */
    public void unlock() {
        _decimator.fireUnlocked();
    }

    @Override
    public int getTimeoutMs(Settings desiredSettings) {
        // Data and config waits get 1000 ms on top of the connection timeout, e.g. 1500 ms for a
        // 500 ms connection timeout.
        return 1000 + getConnectionTimeoutInMs(desiredSettings);
    }

}
