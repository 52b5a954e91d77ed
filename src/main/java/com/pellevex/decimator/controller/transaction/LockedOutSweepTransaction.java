/*
 * Keeps delivering traces while the device is held by another client. execute sends a
 * watch-super-user request with 1 and then loops. Each pass queries the lock, reads the device's
 * current state, requests data and waits for it, and while still locked pauses two seconds before
 * polling again. When the lock query reports UNLOCKED, it sends the watch request with 0, fetches
 * state and data one last time, announces the unlock and leaves the loop. Replies come in through
 * messageRxd, which records lock answers and the reported center frequency, span and RBW and
 * counts down the latch each send method waits on. The data callback builds a trace from those
 * recorded values.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Connection;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class LockedOutSweepTransaction extends MeasurementTransaction {

    /**
     * Cleared before each lock query, so a null after sendLock means no lock reply arrived in
     * time.
     */
    private final AtomicReference<Message.LockResponse> _lockedResponse = new AtomicReference<>(null);

    private CountDownLatch _sendWatchSuperUserCountdownLatch = null;
    private CountDownLatch _sendLockQueryCountdownLatch = null;
    private CountDownLatch _sendGetStateCountdownLatch = null;

    /**
     * Filled from GET_STATE replies rather than from the desired settings, so traces use the
     * device's own reported configuration.
     */
    private CenterFrequency _centerFrequency = null;
    private Span _span = null;
    private Rbw _rbw = null;

    public LockedOutSweepTransaction(Decimator decimator, SessionId sessionId, boolean continuous) {
        super(decimator, sessionId, continuous);
    }

    @Override
    public void execute(Settings desiredSettings) throws InterruptedException {
        super.execute(desiredSettings);

        _logger.info("Executing a locked out single sweep with continuous mode: " + _continuous + " for session: " + _sessionId.toString() + " for card: " + _decimator.getCardId().toDebugString());

        // Execute.
        boolean error = false;
        // Becomes false once the lock is seen as released, which ends the loop after the final
        // fetch.
        boolean superUser = true;

        try {
            sendWatchSuperUser(1);

            // Repeats only in continuous mode, and stops on the first unlock, data timeout or
            // stop.
            do  {
                error = false;
                _lockedResponse.set(null);

                sendLock();
                // With no lock reply, sendLock's timeout has already called disconnectReconnect,
                // which sets _stopped, so the loop condition exits.
                if (_lockedResponse.get() != null) {

                    if (_lockedResponse.get() == Message.LockResponse.UNLOCKED) {
                        _logger.info("Super user client gone and restoring state");
                        superUser = false;
                        sendWatchSuperUser(0);
                        sendGetState();

                        _rxDataCountdownLatch = new CountDownLatch(1);
                        sendGetData();
                        if (!_rxDataCountdownLatch.await(getTimeoutMs(desiredSettings), TimeUnit.MILLISECONDS)) {
                            _stopped = true;
                            error = true;
                        }

                        // The unlock is announced and the locked flag cleared even when the final
                        // data wait timed out.
                        _decimator.fireUnlocked();
                        _decimator.setLocked(false);
                    } else {
                        sendGetState();

                        _rxDataCountdownLatch = new CountDownLatch(1);
                        sendGetData();
                        if (!_rxDataCountdownLatch.await(getTimeoutMs(desiredSettings), TimeUnit.MILLISECONDS)) {
                            _stopped = true;
                            error = true;
                        }

                        // Pause before polling the lock state again
                        Thread.sleep(2000);
                    }
                }
            } while (_continuous && superUser && !error && !_stopped);
        }
        catch (InterruptedException e) {
            _stopped = true;
            error = true;
        }

        // The true flag makes cleanUp send an empty settings list when nothing failed; an error or
        // a failed continuous abort triggers a reconnect instead.
        cleanUp(error, true);

        _logger.info("Locked Out Sweep measurement ending");
    }

    public void sendWatchSuperUser(int watch) throws InterruptedException {
        _sendWatchSuperUserCountdownLatch = new CountDownLatch(1);
        Connection connection = _decimator.getConnection();
        connection.send(Message.buildWatchSuperUserMsg(watch));
        // The watch, lock and state requests each allow 10000 ms plus the connection timeout, far
        // longer than the 1000 ms plus connection timeout used for data.
        if (!_sendWatchSuperUserCountdownLatch.await(10000 + getConnectionTimeoutInMs(_desiredSettings.get()), TimeUnit.MILLISECONDS)) {
            disconnectReconnect();
        }
    }

    public void sendLock() throws InterruptedException {
        _sendLockQueryCountdownLatch = new CountDownLatch(1);
        Connection connection = _decimator.getConnection();
        connection.send(MessageType.LOCK.getPrefix());
        if (!_sendLockQueryCountdownLatch.await(10000 + getConnectionTimeoutInMs(_desiredSettings.get()), TimeUnit.MILLISECONDS)) {
            disconnectReconnect();
        }
    }

    public void sendGetState() throws InterruptedException {
        _sendGetStateCountdownLatch = new CountDownLatch(1);
        Connection connection = _decimator.getConnection();
        connection.send(MessageType.GET_STATE.getPrefix());
        if (!_sendGetStateCountdownLatch.await(10000 + getConnectionTimeoutInMs(_desiredSettings.get()), TimeUnit.MILLISECONDS)) {
            disconnectReconnect();
        }
    }

    @Override
    public void messageRxd(String message) {
        // The base handler runs first, so stop-abort and capture-time replies still release their
        // latches.
        super.messageRxd(message);
        if (message.startsWith(MessageType.WATCH_SUPERUSER.getPrefix())) {
            _sendWatchSuperUserCountdownLatch.countDown();
        } else if (message.startsWith(MessageType.LOCK.getPrefix())) {
            Message.LockResponse lockResponse = Message.extractLock(message);
            _lockedResponse.set(lockResponse);
            _sendLockQueryCountdownLatch.countDown();
        } else if (message.startsWith(MessageType.GET_STATE.getPrefix())) {
            List<Setting> settings = Message.extractGetState(message);

            // Keys other than center frequency, span and RBW are passed on in the full list but
            // not kept here.
            for (Setting setting : settings) {
                if (setting.getKey().equals(SettingKey.CENTER_FREQUENCY))
                    _centerFrequency = (CenterFrequency) setting;
                else if (setting.getKey().equals(SettingKey.SPAN))
                    _span = (Span) setting;
                else if (setting.getKey().equals(SettingKey.RBW))
                    _rbw = (Rbw) setting;
            }

            _decimator.fireSettingsRxd(settings);

            _sendGetStateCountdownLatch.countDown();
        }
    }

    /**
     * Build a trace from the received data using the state reported by the device.
     */
    @Override
    public void messageRxd(String message, long start, long step, float[] yData) {
        // Start is the center minus half the span: a 100 MHz center with a 20 MHz span gives 90
        // MHz.
        Frequency startFrequency = new Frequency(_centerFrequency.getValueHz() - 0.5 * _span.getValueHz(), FrequencyUnit.HZ);
        Trace trace = new Trace(yData, start, step, _centerFrequency, _span, _rbw, startFrequency);

        _decimator.fireTraceRxd(trace);

        _rxDataCountdownLatch.countDown();
    }

    @Override
    public void rxError(String error) {
        String startOfError = "Device is locked by another user";

        // A lock error here marks the device locked and fires the notice but does not call stop,
        // so the polling loop keeps running.
        if (error.contains(startOfError)) {
            _decimator.setLocked(true);
            String[] errors = error.split(":");

            if (errors.length > 1) {
                error = errors[1];
            }
            fireLocked(error);
        } else {
            super.rxError(error);
        }
    }

}
