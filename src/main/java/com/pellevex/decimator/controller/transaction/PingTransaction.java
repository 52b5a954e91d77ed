package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Connection;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.concurrent.TimeUnit;

/**
 * Class for sending a ping message to the Decimator
 *
 */
public class PingTransaction extends Transaction
{
    /**
     * Class constructor
     *
     * @param decimator The Decimator object that this transaction belongs to.
     * @param sessionId The session id under which this transaction is executing
     */
    public PingTransaction(Decimator decimator, SessionId sessionId)
    {
        super(decimator, sessionId);
    }

    /**
     * Override - see super class for doc. Sends a ping message
     */
    @Override
    public void execute(Settings ignored) throws InterruptedException
    {
        _logger.info("Executing ping for session: " + _sessionId.toString()
                        + " for card: " + _decimator.getCardId().toDebugString());

        Connection conn = _decimator.getConnection();

        // When not connected nothing is sent and there is no wait or reconnect.
        if (conn.isConnected())
        {
            conn.send(MessageType.PING.getPrefix());
            // A reply that never comes triggers disconnectReconnect.
            if (!_countdownLatch.await(getTimeoutMs(ignored), TimeUnit.MILLISECONDS))
            {
                // No reply in time, so recover the connection
                disconnectReconnect();
            }
        }
    }

    /**
     * Override - see super class for doc
     */
    @Override
    public Priority getPriority()
    {
        // Lowest priority, so pings run only when nothing else is queued.
        return Priority.IDLE_STATUS_PINGS;
    }

    /**
     * Override - see super class for doc. Always consumes all messages
     */
    @Override
    public void messageRxd(String rxdMsg)
    {
        // Any reply at all counts as the ping answer.
        _countdownLatch.countDown();
    }

    /**
     * Override - see super class for doc. 1 second plus the connection timeout
     */
    @Override
    public int getTimeoutMs(Settings ignored)
    {
        // Example: a 5 s connection timeout gives a 6000 ms wait.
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
