package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.concurrent.TimeUnit;

/**
 * Class for sending a command to the Decimator in order to request to recover a "locked" Decimator
 *
 */
public class RecoverTransaction extends Transaction
{
    private CardId _cardId;

    /**
     * Class constructor
     *
     * @param decimator The Decimator object that this transaction belongs to.
     * @param sessionId The session id under which this transaction is executing
     * @param cardId The card of the Decimator we are to recover
     */
    public RecoverTransaction(Decimator decimator, SessionId sessionId, CardId cardId)
    {
        super(decimator, sessionId);
        _cardId = cardId;
    }

    /**
     * Override - see super class for doc. Connects to the card and waits for the connection
     */
    @Override
    public void execute(Settings ignored) throws InterruptedException
    {
        _logger.info("Executing recover for session: " + _sessionId.toString()
                        + " for card: " + _decimator.getCardId().toDebugString());

        // Get a new connection to the Decimator and see if it is just "locked"
        _decimator.getConnection().connect(_cardId.getIpAddress(), _cardId.getPort(), _decimator);

        // Wait a little longer here than other transactions
        _countdownLatch.await(5000, TimeUnit.MILLISECONDS);
    }

    /**
     * Override - see super class for doc
     */
    @Override
    public Priority getPriority()
    {
        return Priority.CRITICAL_RESETS_RECOVERS;
    }

    /**
     * Override - see super class for doc
     */
    @Override
    public void messageRxd(String rxdMsg)
    {
        // When we get a disconnect message saying "Already in use by", we want
        // to try to recover the Decimator, so send a recovery message to it.
        if (rxdMsg.startsWith(MessageType.DISCONNECT.getPrefix()) && rxdMsg.contains("Already in use by"))
        {
            _decimator.getConnection().send(MessageType.RECOVER.getPrefix());
        }
        else if (rxdMsg.startsWith(MessageType.CONNECTED.getPrefix()))
        {
            // We're connected to the decimator but don't know what state it is in, so flush
            // any other queued transactions and start over.
        	_decimator.clearQueue();
            _countdownLatch.countDown();
        }
    }

    /**
     * Override - see super class for doc. 2 seconds
     */
    @Override
    public int getTimeoutMs(Settings ignored)
    {
        // A fixed 2 s that does not depend on the connection timeout, unlike the other
        // transactions.
        return 2000;
    }

    // These messages aren't of interest to this transaction
    @Override
    public void connected() {}

    @Override
    public void connectionLost(String origin) {}

    @Override
    public void messageRxd(String origin, long vbwRBW, long extentHz, float[] amplitudesDbm) {}
}
