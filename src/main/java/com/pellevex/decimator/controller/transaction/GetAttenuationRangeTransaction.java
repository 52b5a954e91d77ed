/*
 * Asks the card for its attenuation range and publishes the answer as a settings update. execute
 * sends the request prefix and blocks on the inherited latch for 1000 ms plus the settings'
 * connection timeout. messageRxd parses the reply, passes it to the decimator's settings listeners
 * and then releases the latch. If no reply arrives in time, execute calls disconnectReconnect.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.AttenuationRange;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GetAttenuationRangeTransaction extends Transaction
{
    private Priority _priority = Priority.NORMAL_GETS;

    public GetAttenuationRangeTransaction(Decimator decimator, SessionId sessionId)
    {
        super(decimator, sessionId);
    }

    /**
     * Lets the caller queue the request at another priority; the two-argument constructor leaves
     * it at NORMAL_GETS.
     */
    public GetAttenuationRangeTransaction(Decimator decimator, SessionId sessionId, Priority priority)
    {
        this(decimator, sessionId);
        _priority = priority;
    }

    @Override
    public void execute(Settings settings) throws InterruptedException
    {
        _logger.info("Executing getAttenuationRange for session: " + _sessionId.toString()
                        + " for card: " + _decimator.getCardId().toDebugString());

        _decimator.getConnection().send(MessageType.GET_ATTENUATION_RANGE.getPrefix());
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
        // Every text message reaching this transaction is parsed as an attenuation range, and the
        // list holds that one setting.
        AttenuationRange attenuationRange = Message.extractAttenuationRange(msg);
        List settings = new ArrayList<>();
        settings.add(attenuationRange);

        _decimator.fireSettingsRxd(settings);
        // Counted down only after the listeners were notified, so execute returns after the update
        // has been delivered.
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
