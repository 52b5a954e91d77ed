/*
 * Fetches the names of the card's switch ports and publishes them as one settings item.
 * getPriority returns CRITICAL_RESETS_RECOVERS, and no constructor sets another value. execute
 * sends the request prefix and waits on the inherited latch for 1000 ms plus the settings'
 * connection timeout, and calls disconnectReconnect if that expires. messageRxd parses the names
 * outside the try block, so a parse exception reaches its caller, and then fires them to the
 * decimator inside it.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.SwitchPortNames;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class GetSwitchPortNameListTransaction extends Transaction
{
    private Priority _priority = Priority.CRITICAL_RESETS_RECOVERS;

    public GetSwitchPortNameListTransaction(Decimator decimator, SessionId sessionId)
    {
        super(decimator, sessionId);
    }

   @Override
   public void execute(Settings settings) throws InterruptedException
    {
        _logger.info("Executing getSwitchPortNameList for session: " + _sessionId.toString() + " for card: " + _decimator.getCardId().toDebugString());

        _decimator.getConnection().send(MessageType.GET_SWITCH_PORT_NAME_LIST.getPrefix());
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


    @Override
    public void messageRxd(String msg)
    {
        SwitchPortNames switchPortNames = Message.extractSwitchPortNames(msg);
        List settings = new ArrayList<>();
        settings.add(switchPortNames);
        try
        {
            // If fireSettingsRxd throws, the exception is logged at SEVERE and the latch is not
            // counted down, so execute keeps waiting until its timeout and then calls
            // disconnectReconnect.
            _decimator.fireSettingsRxd(settings);
            _countdownLatch.countDown();
        }
        catch(Exception e)
        {
            _logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    // N/A
    @Override
    public void connected() {}

    @Override
    public void connectionLost(String reason) {}

    // N/A to receipt of sweep data
    @Override
    public void messageRxd(String message, long startFreq, long endFreq, float[] sweepData) {}

    @Override
    public int getTimeoutMs(Settings settings)
    {
        return 1000 + getConnectionTimeoutInMs(settings);
    }
}
