/*
 * Queries the card's dithering state and publishes it as an Optimization setting. execute sends
 * the dithering message prefix with nothing appended and waits on the inherited latch for 1000 ms
 * plus the settings' connection timeout. If that expires it calls disconnectReconnect. messageRxd
 * extracts the value, passes a one-item list to the decimator's settings listeners and releases
 * the latch.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.Optimization;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GetDitheringTransaction extends Transaction
{
    private Priority _priority = Priority.NORMAL_GETS;

    public GetDitheringTransaction(Decimator decimator, SessionId sessionId)
    {
        super(decimator, sessionId);
    }

    /**
     * Calls the parent constructor directly, which gives the same result as the two-argument form,
     * with the chosen priority in place of NORMAL_GETS.
     */
    public GetDitheringTransaction(Decimator decimator, SessionId sessionId, Priority priority)
    {
        super(decimator, sessionId);
        _priority = priority;
    }

    @Override
    public void execute(Settings settings) throws InterruptedException
    {
        _logger.info("Executing getDithering for session: " + _sessionId.toString()
            + " for card: " + _decimator.getCardId().toDebugString());

        _decimator.getConnection().send(MessageType.DITHERING.getPrefix());
        if (!_countdownLatch.await(getTimeoutMs(settings), TimeUnit.MILLISECONDS))
        {
            disconnectReconnect();
        }
    }

    @Override
    public Priority getPriority()
    {
        return _priority;
    }

    // N/A
    @Override
    public void connected() {}

    @Override
    public void connectionLost(String reason) {}

    @Override
    public void messageRxd(String msg)
    {
        // The reply is parsed with no prefix check, and the result is typed as Optimization.
        Optimization dithering = Message.extractDithering(msg);
        List settings = new ArrayList<>();
        settings.add(dithering);

        _decimator.fireSettingsRxd(settings);
        // Released last so execute waits for the listeners.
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
}
