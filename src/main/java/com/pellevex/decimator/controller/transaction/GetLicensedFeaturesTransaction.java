/*
 * Fetches the card's licensed features and stores them in the CurrentProduct singleton. execute
 * sends the request prefix and waits on the inherited latch for 1000 ms plus the settings'
 * connection timeout, then calls disconnectReconnect if no reply came. Unlike the settings
 * queries, messageRxd builds no settings list. It parses the features, stores them, fires a
 * licensed-features notification and then releases the latch.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.product.LicensedFeatures;

import java.util.concurrent.TimeUnit;

public class GetLicensedFeaturesTransaction extends Transaction
{
    private Priority _priority = Priority.NORMAL_GETS;

    public GetLicensedFeaturesTransaction(Decimator decimator, SessionId sessionId)
    {
        super(decimator, sessionId);
    }

    /**
     * Takes a priority in place of NORMAL_GETS.
     */
    public GetLicensedFeaturesTransaction(Decimator decimator, SessionId sessionId, Priority priority)
    {
        super(decimator, sessionId);
        _priority = priority;
    }

    @Override
    public void execute(Settings settings) throws InterruptedException
    {
        _logger.info("Executing getLicensedFeatures for session: " + _sessionId.toString()
            + " for card: " + _decimator.getCardId().toDebugString());

        _decimator.getConnection().send(MessageType.GET_LICENSED_FEATURES.getPrefix());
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
        LicensedFeatures licensedFeatures = Message.extractLicensedFeatures(msg);
        // Stored before the notification fires, so listeners that read CurrentProduct already see
        // the new features; setLicensedFeatures is given no card or session.
        CurrentProduct.instance().setLicensedFeatures(licensedFeatures);
        _decimator.fireLicensedFeaturesRx();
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
