package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Sends the settings entered in a query string, then records them in the model's desired settings
 * on the Swing event thread.
 */
public class QueryStringTransaction extends Transaction
{
    private List<Setting> _settingList = null;
    private DecimatorModel _dm = null;

    public QueryStringTransaction(Decimator decimator, SessionId sessionId, DecimatorModel dm, List<Setting> settingList)
    {
        super(decimator, sessionId);
        _settingList = settingList;
        _dm = dm;
    }

    @Override
    public void execute(Settings ignored) throws InterruptedException
    {
        _logger.info("Executing queryStringTransaction for session: " + _sessionId.toString()
                        + " for card: " + _decimator.getCardId().toDebugString());
        // The device is sent the settings with the model's current desired settings as context,
        // not the Settings passed to execute.
        Settings currentDesiredSettings = _dm.getDesiredSettings();
        // No reply is waited for; messageRxd ignores all messages.
        _decimator.setSettings(_settingList, currentDesiredSettings, _sessionId);

        // Save the settings to the main list on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
            	Settings currentDesiredSettings = _dm.getDesiredSettings();
                // We only set the settings because the user typed them in a query
                // string, so we need to have it set with wasUserSet.
                currentDesiredSettings.setSettings(_settingList, true);
            }
        });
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
    public void messageRxd(String rxdMsg) {}

    /**
     * Override - see super class for doc. 1 second plus the connection timeout
     */
    @Override
    public int getTimeoutMs(Settings ignored)
    {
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
