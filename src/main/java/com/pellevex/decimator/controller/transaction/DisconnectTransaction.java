/*
 * Closes the card connection and waits until the connection reports it is lost, or until 5000 ms
 * pass. execute calls disconnect and blocks on the inherited latch, and connectionLost is what
 * counts it down. The result of the wait is not checked, so execute returns the same way after the
 * callback as after the timeout. The fixed timeout does not depend on the settings.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Connection;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.concurrent.TimeUnit;

public class DisconnectTransaction extends Transaction
{
    public DisconnectTransaction(Decimator decimator, SessionId sessionId)
    {
        super(decimator, sessionId);
    }

    @Override
    public void execute(Settings settings) throws InterruptedException
    {
        _logger.info("Executing to disconnect for session: " + _sessionId.toString());

        Connection connection = _decimator.getConnection();
        connection.disconnect();
        _countdownLatch.await(getTimeoutMs(settings), TimeUnit.MILLISECONDS);
    }

    @Override
    public Priority getPriority()
    {
        return Priority.HIGH_SETS;
    }

    // N/A
    @Override
    public void connected() {}

    @Override
    public void connectionLost(String reason)
    {
        _countdownLatch.countDown();
    }

    // N/A
    @Override
    public void messageRxd(String msg) {}

    // N/A to receipt of sweep data
    @Override
    public void messageRxd(String message, long startFreq, long endFreq, float[] sweepData) {}

    @Override
    public int getTimeoutMs(Settings settings)
    {
        return 5000;
    }
}
