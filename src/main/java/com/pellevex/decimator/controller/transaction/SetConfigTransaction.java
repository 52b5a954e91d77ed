package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.DecimatorConfiguration;
import com.pellevex.decimator.controller.comm.Connection;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.model.settings.AutoAttenuation;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Class for sending the various decimator configuration settings to the Decimator
 *
 */
public class SetConfigTransaction extends Transaction
{
    /**
     * Class constructor
     * 
     * @param decimator The Decimator object that this transaction belongs to.
     * @param sessionId The session id under which this transaction is executing
     */
    public SetConfigTransaction(Decimator decimator, SessionId sessionId)
    {
        super(decimator, sessionId);
    }

    /**
     * Sends the configuration message
     */
    @Override
    public void execute(Settings ignored) throws InterruptedException
    {
        _logger.info("Executing setConfig for session: " + _sessionId.toString()
                        + " for card: " + _decimator.getCardId().toDebugString());

        // Send the config settings
        Connection conn = _decimator.getConnection();
        // All three settings go in one config message, so changing any one of them sends all three
        // again.
        Map<SettingKey, Setting> settingsMap = ignored.getSettingsMap(new SettingKey[]
        { SettingKey.SPECTRAL_INVERSION, SettingKey.AUTO_ATTENUATION, SettingKey.REFERENCE_SELECT });
        SpectralInversion spectralInversion = (SpectralInversion) settingsMap.get(SettingKey.SPECTRAL_INVERSION);
        AutoAttenuation autoAttn = (AutoAttenuation) settingsMap.get(SettingKey.AUTO_ATTENUATION);
        ReferenceSelect referenceSelect = (ReferenceSelect) settingsMap.get(SettingKey.REFERENCE_SELECT);
        // The map may lack a key and give null; that null is passed on to the configuration
        // unchanged.
        DecimatorConfiguration config = new DecimatorConfiguration(spectralInversion, autoAttn, referenceSelect);
        String cmd = Message.buildConfigMsg(config);
        conn.send(cmd);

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
        // Every message is parsed as the config reply, so an unrelated message here can be
        // misread.
        DecimatorConfiguration config = Message.extractConfiguration(rxdMsg);
        List<Setting> settings = new ArrayList<Setting>();
        // The reply is published in a different order (auto attenuation, inversion, reference)
        // from the map keys.
        settings.add(config.getAutoAttenuation());
        settings.add(config.getSpectralInversion());
        settings.add(config.getReferenceSelect());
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
