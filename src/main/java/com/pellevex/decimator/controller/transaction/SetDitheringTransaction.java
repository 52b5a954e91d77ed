package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.model.settings.Optimization;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class for sending the dithering setting to the Decimator
 *
 */
public class SetDitheringTransaction extends Transaction
{
    /**
     * Class constructor
     *
     * @param decimator The Decimator object that this transaction belongs to.
     * @param sessionId The session id under which this transaction is executing
     */
    public SetDitheringTransaction(Decimator decimator, SessionId sessionId)
    {
        super(decimator, sessionId);
    }

    /**
     * Override - see super class for doc. Sends the dithering message
     */
    @Override
    public void execute(Settings ignored) throws InterruptedException
    {
        _logger.info("Executing setDithering for session: " + _sessionId.toString()
                        + " for card: " + _decimator.getCardId().toDebugString());

        // The OPTIMIZATION setting is what carries the dithering value in the message.
        _decimator.getConnection().send(Message.buildDitheringMsg((Optimization) ignored.getSetting(SettingKey.OPTIMIZATION)));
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
        // Every message is treated as the dithering reply; the device's value is published, not
        // the one requested.
        Optimization dithering = Message.extractDithering(rxdMsg);
        List<Setting> settings = new ArrayList<Setting>();
        settings.add(dithering);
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
