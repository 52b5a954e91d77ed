/*
 * Plots exactly the measurements the user listed, in the user's order. Each reevaluate call looks
 * every stored name up in the measurement map and passes the resulting list to the panel grid.
 */
package com.pellevex.decimator.controller.carriermonitor.carrierwatch;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.view.carriermonitor.carrierwatch.CarrierWatchPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarrierWatchModeUserDefinedController implements CarrierWatchModeController {

    private final CarrierWatchPanel carrierWatchPanel;
    
    public CarrierWatchModeUserDefinedController(final CarrierWatchPanel carrierWatchPanel) {
        this.carrierWatchPanel = carrierWatchPanel;
    }
    
    @Override
    public void reevaluate() {
        final DecimatorModel decimatorModel = carrierWatchPanel.getDecimatorModel();
        final List<String> measurementNames = decimatorModel.getCarrierMonitorModel().
            getCarrierWatchModel().getCarrierWatchUserDefinedListModel().getMeasurementNames();
        
        final List<Measurement> measurementList = new ArrayList<Measurement>();
        final HashMap<String, Measurement> measurements = 
            decimatorModel.getCarrierMonitorModel().getMeasurementModel().getMeasurements();
        for(String measurementName : measurementNames) {
            // HashMap.get returns null for a name with no matching measurement, so such a name
            // puts a null entry into the list at its position.
            measurementList.add(measurements.get(measurementName));
        }
        
        carrierWatchPanel.getCarrierWatchGridLayoutPanel().ensurePlotPanelList(measurementList);
    }
}
