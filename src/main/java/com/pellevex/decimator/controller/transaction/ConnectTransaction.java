/*
 * Opens the connection to a card and blocks until the first text message arrives or the wait runs
 * out. execute creates a fresh one-count latch, asks the decimator's Connection to connect to the
 * card's IP address and port with the decimator as listener, then waits, and messageRxd is what
 * releases it. The wait is 1000 ms plus the settings' connection timeout, so a 2000 ms connection
 * timeout gives 3000 ms.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Connection;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ConnectTransaction extends Transaction
{
    private CardId _cardId;

    public ConnectTransaction(Decimator decimator, SessionId sessionId, CardId cardId)
    {
        super(decimator, sessionId);
        _cardId = cardId;
    }

    @Override
    public void execute(Settings settings) throws InterruptedException
    {
        _logger.info("Executing to connect for session: " + _sessionId.toString() + " for card: " + _cardId.toDebugString());

        Connection connection = _decimator.getConnection();
        // Made before connect is called so that a reply arriving during the call counts down this
        // latch and not an earlier one.
        _countdownLatch = new CountDownLatch(1);
        connection.connect(_cardId.getIpAddress(),_cardId.getPort(), _decimator);
        if (!_countdownLatch.await(getTimeoutMs(settings), TimeUnit.MILLISECONDS))
        {
            // A connect timeout is not acted on here
        }
    }

    @Override
    public Priority getPriority()
    {
        return Priority.HIGH_SETS;
    }

    @Override
    public void connected() {}

    @Override
    public void messageRxd(String msg)
    {
        _countdownLatch.countDown();
    }

    // N/A to receipt of sweep data
    @Override
    public void messageRxd(String message, long startFreq, long endFreq, float[] sweepData) {}

    @Override
    public int getTimeoutMs(Settings settings)
    {
        return 1000 + getConnectionTimeoutInMs(settings);
    }

    @Override
    public void connectionLost(String reason)
    {
        // Ignore
    }
}
