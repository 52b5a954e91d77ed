package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.model.settings.Attenuation;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class for sending the attenuation setting to the Decimator
 *
 */
public class SetAttenuationTransaction extends Transaction
{
    /**
     * Class constructor
     *
     * @param decimator The Decimator object that this transaction belongs to.
     * @param sessionId The session id under which this transaction is executing
     */
    public SetAttenuationTransaction(Decimator decimator, SessionId sessionId)
    {
        super(decimator, sessionId);
    }

    /**
     * Override - see super class for doc. Sends the attenuation message
     */
    @Override
    public void execute(Settings ignored) throws InterruptedException
    {
        _logger.info("Executing setAttenuation for session: " + _sessionId.toString()
                        + " for card: " + _decimator.getCardId().toDebugString());

        // The ATTENUATION setting must be present; a missing one makes the cast or the message
        // build fail before anything is sent.
        String msg = Message.buildAttenuationMsg((Attenuation) ignored.getSetting(SettingKey.ATTENUATION));
        _decimator.getConnection().send(msg);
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
        // Every message is treated as the attenuation reply; the value the device reports, not the
        // requested one, is published.
        Attenuation attn = Message.extractAttenuation(rxdMsg);
        List<Setting> settings = new ArrayList<Setting>();
        settings.add(attn);
        _decimator.fireSettingsRxd(settings);

        // Counted down after the settings are published, so execute resumes with listeners already
        // updated.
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
