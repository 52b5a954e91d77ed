/*
 * Wraps a grid of measurement tiles in a scroll pane and keeps one mode controller for each of the
 * three carrier-watch modes, each handed this panel. On every reevaluate it reads the current mode
 * from the model and hands the work to that mode's controller. updateMeasurement runs that
 * reselection first and only then rebuilds the tile of the changed measurement.
 */
package com.pellevex.decimator.view.carriermonitor.carrierwatch;

import com.pellevex.decimator.controller.carriermonitor.carrierwatch.CarrierWatchModeActiveAlarmController;
import com.pellevex.decimator.controller.carriermonitor.carrierwatch.CarrierWatchModeController;
import com.pellevex.decimator.controller.carriermonitor.carrierwatch.CarrierWatchModeHistoricalAlarmController;
import com.pellevex.decimator.controller.carriermonitor.carrierwatch.CarrierWatchModeUserDefinedController;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchMode;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;

import java.awt.BorderLayout;
import java.util.EnumMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the grid of measurement tiles; the mode controller that the CarrierWatchModel's mode
 * selects picks the measurements.
 */
public class CarrierWatchPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final DecimatorModel _decimatorModel;
    private final CarrierWatchGridLayoutPanel _carrierWatchGridLayoutPanel;
    /**
     * Filled once in the constructor. Lookups go by the mode the model reports at call time, so
     * switching modes needs no rebuild of the panel.
     */
    private final EnumMap<CarrierWatchMode, CarrierWatchModeController> _modeControllers =
        new EnumMap<CarrierWatchMode, CarrierWatchModeController>(CarrierWatchMode.class);

    public CarrierWatchPanel(DecimatorModel decimatorModel) {
        super(new BorderLayout());
        _decimatorModel = decimatorModel;
        _carrierWatchGridLayoutPanel = new CarrierWatchGridLayoutPanel(decimatorModel);
        add(new JScrollPane(_carrierWatchGridLayoutPanel), BorderLayout.CENTER);

        // The model and grid fields are already assigned when this panel is passed to each
        // controller, so its getters return them even though the constructor has not yet finished.
        _modeControllers.put(CarrierWatchMode.USER_DEFINED, new CarrierWatchModeUserDefinedController(this));
        _modeControllers.put(CarrierWatchMode.ACTIVE_ALARM, new CarrierWatchModeActiveAlarmController(this));
        _modeControllers.put(CarrierWatchMode.HISTORICAL_ALARM, new CarrierWatchModeHistoricalAlarmController(this));
    }

    public DecimatorModel getDecimatorModel() {
        return _decimatorModel;
    }

    public CarrierWatchGridLayoutPanel getCarrierWatchGridLayoutPanel() {
        return _carrierWatchGridLayoutPanel;
    }

    /**
     * Lets the controller of the model's current mode pick the measurements again.
     */
    public void reevaluate() {
        // The mode is read again on every call rather than cached, so a mode change in the model
        // takes effect on the next reevaluate.
        _modeControllers.get(_decimatorModel.getCarrierMonitorModel().getCarrierWatchModel()
                .getCarrierWatchMode()).reevaluate();
    }

    /**
     * The alarm modes depend on the measurement's new status, so the selection is made again
     * before the measurement's tile is rebuilt.
     */
    public void updateMeasurement(Measurement measurement) {
        reevaluate();
        _carrierWatchGridLayoutPanel.updateMeasurement(measurement);
    }
}
