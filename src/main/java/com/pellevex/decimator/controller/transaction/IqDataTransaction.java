/*
 * Runs an IQ data capture. execute stores the desired settings through the base class, sends a
 * config-time request built from center frequency, span and points per block, and waits for its
 * reply. It then requests IQ data once, or in continuous mode repeatedly until stopped or a wait
 * times out. Replies arrive on other calls: the config-time text reply is parsed and kept, and
 * each data block is wrapped with that kept reply into IqData and passed to the Decimator. Latches
 * link the sending side to the receiving side, and a lock error stops the loop without counting
 * the ending as a failure.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.ConfigTime;
import com.pellevex.decimator.controller.ConfigTimeResponse;
import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Connection;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.iqdata.IqData;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.PointsPerBlock;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.SessionId;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IqDataTransaction extends MeasurementTransaction {

    /**
     * Released when the config-time reply arrives; sendConfigTime replaces it before each send
     * because a CountDownLatch cannot be reset.
     */
    private CountDownLatch _configTimeCountdownLatch = new CountDownLatch(1);
    /**
     * Last parsed config-time reply, attached to every IqData built afterwards; null until the
     * first reply arrives.
     */
    private ConfigTimeResponse _configTimeResponse = null;

    public IqDataTransaction(Decimator decimator, SessionId sessionId, boolean continuous) {
        super(decimator, sessionId, continuous);
    }

    @Override
    public void messageRxd(String message) {
        super.messageRxd(message);

        //  Process the config time (settings) response
        if (message.startsWith(MessageType.CONFIG_TIME.getPrefix())) {
            _configTimeResponse = Message.extractConfigTime(message);
            _configTimeCountdownLatch.countDown();
        }
    }

    @Override
    public void execute(Settings desiredSettings) throws InterruptedException {
        super.execute(desiredSettings);

        _logger.info("Executing an IQ Data sweep with continuous mode: " + _continuous + " for session: " + _sessionId.toString() + " for card: " + _decimator.getCardId().toDebugString());

        // Execute.
        if (!_stopped)
            sendConfigTime();

        // A config-time timeout calls disconnectReconnect, which sets _stopped through stop, so
        // the data loop is skipped.
        if (!_stopped) {
            boolean error = false;

            do {
                try {
                    _rxDataCountdownLatch = new CountDownLatch(1);

                    sendGetDataIQ();

                    // A timed-out wait ends the loop; it counts as an error only when the device
                    // is not locked, since rxError marks a lock and stops the transaction without
                    // any data arriving.
                    if (!_rxDataCountdownLatch.await(getTimeoutMs(desiredSettings), TimeUnit.MILLISECONDS)) {
                        _stopped = true;
                        if (!_decimator.isLocked())
                            error = true;
                    }
                }
                catch (InterruptedException e) {
                    _stopped = true;
                    error = true;
                }

            }
            while (_continuous && !_stopped);

            // Passing the lock state means that, with no error, a locked device gets an empty
            // settings list from cleanUp, while an unlocked one gets nothing further.
            cleanUp(error, _decimator.isLocked());
        }

        _logger.info("IqDataTransaction measurement ending");
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW_MEASUREMENTS;
    }

    @Override
    public void messageRxd(String message, long start, long step, float[] yData) {
        IqData iqData = new IqData(yData, start, step, _configTimeResponse);

        _decimator.fireIqDataRxd(iqData);

        _rxDataCountdownLatch.countDown();
    }

    @Override
    public void stop() {
        _stopped = true;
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
    public void rxError(String error) {
        String startOfError = "Device is locked by another user";

        // Example: "ERR:Device is locked by another user" splits into two parts, and only "Device
        // is locked by another user" reaches fireLocked; any text after a second colon is dropped.
        if (error.contains(startOfError)) {
            _decimator.setLocked(true);
            String[] errors = error.split(":");

            if (errors.length > 1) {
                error = errors[1];
            }
            fireLocked(error);
            stop();
        } else {
            super.rxError(error);
        }
    }

    protected void sendConfigTime() throws InterruptedException {
        Connection connection = _decimator.getConnection();
        _configTimeCountdownLatch = new CountDownLatch(1);
        connection.send(Message.buildConfigTimeMsg(new ConfigTime(
                (CenterFrequency) _desiredSettings.get().getSetting(SettingKey.CENTER_FREQUENCY),
                (Span) _desiredSettings.get().getSetting(SettingKey.SPAN),
                1,
                (PointsPerBlock) _desiredSettings.get().getSetting(SettingKey.POINTS_PER_BLOCK))));

        if (!_configTimeCountdownLatch.await(getTimeoutMs(_desiredSettings.get()), TimeUnit.MILLISECONDS)) {
            disconnectReconnect();
        }
    }

    protected void sendGetDataIQ() throws InterruptedException {
        Connection connection = _decimator.getConnection();
        connection.send(Message.buildGetDataForIqDataMsg());
    }

    @Override
    public int getTimeoutMs(Settings desiredSettings) {
        // Same allowance as the base class: 1000 ms on top of the connection timeout taken from
        // the settings.
        return 1000 + getConnectionTimeoutInMs(desiredSettings);
    }
}
