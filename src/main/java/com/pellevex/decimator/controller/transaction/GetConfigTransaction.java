/*
 * Reads the card's configuration and publishes three settings taken from it: auto attenuation,
 * spectral inversion and reference select. execute sends the request prefix and blocks on the
 * inherited latch for 1000 ms plus the settings' connection timeout, and calls disconnectReconnect
 * if that expires. messageRxd parses the reply, fires the settings list to the decimator and then
 * counts the latch down so execute can return.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.DecimatorConfiguration;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GetConfigTransaction extends Transaction
{
    private Priority _priority = Priority.NORMAL_GETS;

    public GetConfigTransaction(Decimator decimator, SessionId sessionId)
    {
        super(decimator, sessionId);
    }

    /**
     * Replaces the default NORMAL_GETS priority used by the two-argument constructor.
     */
    public GetConfigTransaction(Decimator decimator, SessionId sessionId, Priority priority)
    {
        this(decimator, sessionId);
        _priority = priority;
    }

    @Override
    public void execute(Settings settings) throws InterruptedException
    {
        _logger.info("Executing getConfig for session: " + _sessionId.toString()
            + " for card: " + _decimator.getCardId().toDebugString());

        _decimator.getConnection().send(MessageType.GET_CONFIG.getPrefix());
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
        // The whole reply is parsed into a configuration object, but only the three values below
        // are published, in the order auto attenuation, spectral inversion, reference select.
        DecimatorConfiguration config = Message.extractConfiguration(msg);
        List settings = new ArrayList<>();
        settings.add(config.getAutoAttenuation());
        settings.add(config.getSpectralInversion());
        settings.add(config.getReferenceSelect());

        _decimator.fireSettingsRxd(settings);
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
