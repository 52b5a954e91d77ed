/*
 * Runs a sweep that switches between a copol and a crosspol port and takes one capture on each per
 * pass, either once or repeatedly in continuous mode. execute sends the config and the spectrum
 * config. Then for each port it sends the switch command, starts a capture and requests data, and
 * each step waits on its own latch. messageRxd routes switch-port replies to the switch latch and
 * hands other text to the parent, while sweep data becomes a Trace tagged with the current
 * _traceId. A data timeout or an interrupt sets _stopped, which skips the remaining steps and ends
 * with the switch sent back to the copol port.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.comm.Message;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.CrossPolSwitchPort;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceId;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CopolCrosspolSweepTransaction extends SweepTransaction
{
    /**
     * Replaced before every switch command; only messageRxd counts it down, on a reply whose
     * prefix is the switch-port message type.
     */
    protected CountDownLatch _switchPortCountdownLatch = new CountDownLatch(1);
    private SwitchPort _copolSwitchPort = null;
    private SwitchPort _crosspolSwitchPort = null;
    /**
     * Starts at CROSSPOL so the first toggle selects the copol port; it also labels each trace, so
     * it names the port last switched to when data arrives.
     */
    private TraceId _traceId = TraceId.CROSSPOL;

    public CopolCrosspolSweepTransaction(Decimator decimator, SessionId sessionId, boolean continuous)
    {
        super(decimator, sessionId, continuous);
    }

    @Override
    public void execute(Settings desiredSettings) throws InterruptedException
    {
        _desiredSettings.set(desiredSettings);

        _logger.info("Executing a copol/crosspol single sweep with continuous mode: " + _continuous
            + " for session: " + _sessionId.toString() + " for card: " + _decimator.getCardId().toDebugString());

        SwitchPort switchPortSetting = (SwitchPort)desiredSettings.getSetting(SettingKey.SWITCH_PORT);
        CrossPolSwitchPort crossPolSwitchPortSetting = (CrossPolSwitchPort)desiredSettings.getSetting(SettingKey.CROSS_POL_SWITCH_PORT);

        // Both ports are read once per execute from the desired settings and reused on every pass.
        _copolSwitchPort = new SwitchPort(switchPortSetting.getValue());
        _crosspolSwitchPort = new SwitchPort(crossPolSwitchPortSetting.getValue());

        if (!_stopped)
        {
            sendConfig();
        }
        if (!_stopped)
        {
            sendConfigSpectrum();
        }

        checkForExcessiveCaptureTime();
        if (!_stopped)
        {
            while (true)
            {
                try
                {
                    // One capture on each switch port per pass
                    for (int i = 0; i <= 1; i++)
                    {
                        if (!_stopped)
                        {
                            // In the first pass, i = 0 sends the copol port and i = 1 the crosspol
                            // port; because _traceId carries over between passes, every later pass
                            // keeps the same copol-then-crosspol order.
                            toggleAndSendSwitchPort();
                        }
                        if (!_stopped)
                        {
                            sendStartCapture();
                        }
                        if (!_stopped)
                        {
                            // A fresh latch for each capture; the sweep-data messageRxd counts it
                            // down after firing the trace.
                            _rxDataCountdownLatch = new CountDownLatch(1);
                            sendGetData();
                            if (!_rxDataCountdownLatch.await(getTimeoutMs(desiredSettings), TimeUnit.MILLISECONDS))
                            {
                                // A missing data reply stops the run; later iterations skip their
                                // steps and the loop exits at the check below.
                                _stopped = true;
                            }
                        }
                    }
                }
                catch (InterruptedException ie)
                {
                    _stopped = true;
                }

                if (!_continuous || _stopped)
                {
                    // Leave the switch on the copol port
                    sendSwitchPort(_copolSwitchPort);
                    break;
                }
            }
        }
        _logger.info("Copol/CrossPol measurement ending");
    }

    private void toggleAndSendSwitchPort() throws InterruptedException
    {
        SwitchPort portToSend = null;
        if (_traceId == TraceId.CROSSPOL)
        {
            _traceId = TraceId.ACTIVE_COPOL;
            portToSend = _copolSwitchPort;
        }
        else
        {
            _traceId = TraceId.CROSSPOL;
            portToSend = _crosspolSwitchPort;
        }
        sendSwitchPort(portToSend);
    }

    private void sendSwitchPort(SwitchPort portToSend) throws InterruptedException
    {
        // The latch is replaced before the send so a fast reply cannot count down the previous
        // one. If no reply comes within the timeout, disconnectReconnect is called and the method
        // returns without setting _stopped.
        _switchPortCountdownLatch = new CountDownLatch(1);
        _decimator.getConnection().send(Message.buildSwitchPortMsg(portToSend));
        if (!_switchPortCountdownLatch.await(getTimeoutMs(_desiredSettings.get()), TimeUnit.MILLISECONDS))
        {
            disconnectReconnect();
        }
    }

    @Override
    public void messageRxd(String msg)
    {
        if (msg.startsWith(MessageType.SWITCH_PORT.getPrefix()))
        {
            _switchPortCountdownLatch.countDown();
        }
        else
        {
            super.messageRxd(msg);
        }
    }

    @Override
    public void messageRxd(String msg, long startFreq, long endFreq, float[] sweep)
    {
        CenterFrequency centerFreqSetting = (CenterFrequency)_desiredSettings.get().getSetting(SettingKey.CENTER_FREQUENCY);
        Span spanSetting = (Span)_desiredSettings.get().getSetting(SettingKey.SPAN);
        Rbw rbwSetting = new Rbw((Rbw) _desiredSettings.get().getSetting(SettingKey.RBW));

        // Start frequency derived from the settings, not from the startFreq the card reports:
        // center 1,000,000,000 Hz with span 200,000,000 Hz gives 900,000,000 Hz.
        Frequency startFreqSetting = new Frequency(centerFreqSetting.getValueHz() - 0.5 * spanSetting.getValueHz(), FrequencyUnit.HZ);

        Trace trace = new Trace(_traceId, sweep, startFreq, endFreq, centerFreqSetting, spanSetting, rbwSetting, startFreqSetting);

        // The trace is handed on before the latch is released, so execute moves to the next port
        // only after listeners have it.
        _decimator.fireTraceRxd(trace);

        _rxDataCountdownLatch.countDown();
    }
}
