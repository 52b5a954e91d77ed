/*
 * Applies a list of settings to the device as a sweep-start step. execute hands the list, the
 * desired settings and the session to the Decimator, and then, when a model was given, writes the
 * same list into the model's desired settings. No reply is awaited, so every received message and
 * connection event is ignored.
 */
package com.pellevex.decimator.controller.transaction;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.util.List;

public class InitializeSweepingTransaction extends Transaction {

    private DecimatorModel _dm = null;
    private List<Setting> _settingList = null;

    public InitializeSweepingTransaction(Decimator decimator, SessionId sessionId, DecimatorModel dm, List<Setting> settingList){
        super(decimator, sessionId);
        _dm = dm;
        _settingList = settingList;
    }

    @Override
    public void messageRxd(String s) {
        // ignore
    }

    @Override
    public void messageRxd(String message, long start, long step, float[] yData) {
        // ignore
    }

    @Override
    public void connected() {
        // ignore
    }

    @Override
    public void execute(Settings desiredSettings) throws InterruptedException {
        _logger.info("Executing InitializeSweepingTransaction for session: " + _sessionId.toString() + " for card: " + _decimator.getCardId().toDebugString());

        _decimator.setSettings(_settingList, desiredSettings, _sessionId);

        // The model is optional; with a null model only the device side is updated.
        if(_dm != null){
            _dm.getDesiredSettings().setSettings(_settingList, true);
        }
    }

    @Override
    public void connectionLost(String reason) {
        // ignore
    }

    @Override
    public Priority getPriority() {
        // Ranked at MILD_START_SWEEP, while the measurement transactions report LOW_MEASUREMENTS.
        return Priority.MILD_START_SWEEP;
    }

    @Override
    public int getTimeoutMs(Settings desiredSettings) {

        // Fixed 1000ms timeout; no response is processed for this command.
        return 1000;
    }
}
