package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.MaxCaptureTime;
import com.pellevex.decimator.controller.comm.Connection;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class for sending the max capture time value to the Decimator
 *
 */
public class SetMaxCaptureTimeTransaction extends Transaction
{
    /**
     * Class constructor
     *
     * @param decimator The Decimator object that this transaction belongs to.
     * @param sessionId The session id under which this transaction is executing
     */
    public SetMaxCaptureTimeTransaction(Decimator decimator, SessionId sessionId)
    {
        super(decimator, sessionId);
    }

    /**
     * Override - see super class for doc. Sends the max capture time message
     */
    @Override
    public void execute(Settings ignored) throws InterruptedException
    {
        _logger.info("Executing setMaxCaptureTime for session: " + _sessionId.toString()
                        + " for card: " + _decimator.getCardId().toDebugString());

        // Send the max capture time, taken from the connection timeout
        Connection conn = _decimator.getConnection();
        ConnectionTimeout connectionTimeout = (ConnectionTimeout)ignored.getSetting(SettingKey.CONNECTION_TIMEOUT);
        // The max capture time sent is the connection timeout value, so the two settings stay
        // tied.
        MaxCaptureTime captureTime = new MaxCaptureTime(connectionTimeout.getValue());
        String cmd = Message.buildSetMaxCaptureTimeMsg(captureTime);
        conn.send(cmd);

        // The wait also depends on the connection timeout, so a large value makes both the device
        // limit and this wait longer.
        if (!_countdownLatch.await(getTimeoutMs(ignored), TimeUnit.MILLISECONDS))
        {
            // OK, if we haven't received the proper reply by now something has gone wrong
            // in the communication and we need to recover
            disconnectReconnect();
        }
    }

    /**
     * Override - see super class for doc
     */
    @Override
    public Priority getPriority()
    {
        return Priority.HIGH_SETS;
    }

    /**
     * Override - see super class for doc
     */
    @Override
    public void messageRxd(String rxdMsg)
    {
        // Build the setting from the message received.
        MaxCaptureTime captureTime = Message.extractSetMaxCaptureTime(rxdMsg);
        List<Setting> settings = new ArrayList<Setting>();
        // The reply comes back as a ConnectionTimeout; the cast drops fractional seconds, so 7.9 s
        // becomes 7.
        ConnectionTimeout connectionTimeout = new ConnectionTimeout((int) captureTime.getTimeInSeconds());
        settings.add(connectionTimeout);
        // Only listeners get the value; the desired settings themselves are not updated here.
        _decimator.fireSettingsRxd(settings);

        // Counted down after publishing, so execute resumes with listeners already updated.
        _countdownLatch.countDown();
    }

    /**
     * Override - see super class for doc. 1 second plus the connection timeout
     */
    @Override
    public int getTimeoutMs(Settings ignored)
    {
        // Example: a 3 s connection timeout gives a 4000 ms wait.
        return 1000 + getConnectionTimeoutInMs(ignored);
    }

    // These messages aren't of interest to this transaction
    @Override
    public void connected() {}

    @Override
    public void connectionLost(String origin) {}

    @Override
    public void messageRxd(String origin, long vbwRBW, long extentHz, float[] amplitudesDbm) {}
}
