/*
 * Owns a single CarrierWatchFrame for the Carrier Watch view. Every show path reloads the frame
 * from the model before making it visible. showFromCarrierMonitoring sets the frame read-only
 * first, and showCarrierWatchIfNeeded shows it only when the product supports Carrier Watch and
 * measurements are listed.
 */
package com.pellevex.decimator.view.menu.carriermonitor;

import com.pellevex.decimator.controller.carriermonitor.CarrierMonitorPlayer;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.view.carriermonitor.carrierwatch.CarrierWatchFrame;

//
// This class provides the API for the View to interact with Carrier Watch.
//

public class CarrierWatchViewer {
    private final CarrierWatchFrame carrierWatchFrame; // This frame is always instantiated, even when not visible.
    private final DecimatorModel decimatorModel;

    public CarrierWatchViewer(DecimatorModel decimatorModel, CarrierMonitorPlayer carrierMonitorPlayer) {
        carrierWatchFrame = new CarrierWatchFrame(decimatorModel, carrierMonitorPlayer);
        this.decimatorModel = decimatorModel;
    }

    /**
     * True only when the Carrier Watch user-defined list holds at least one measurement name; an
     * empty list returns false.
     */
    public static boolean isApplicable(DecimatorModel decimatorModel) {
        return decimatorModel.getCarrierMonitorModel().getCarrierWatchModel().getCarrierWatchUserDefinedListModel()
                .getMeasurementNames().size() > 0;
    }

    public void showCarrierWatchIfNeeded() {
        // Both checks must pass: product support for Carrier Watch and at least one listed
        // measurement.
        if (CurrentProduct.instance().supportsCarrierWatch() && isApplicable(decimatorModel)) {
            show();
        }
    }

    public void showFromCarrierMonitoring() {
        // Sets the frame read-only before showing it; nothing here sets it back.
        carrierWatchFrame.setReadOnly();

        show();
    }

    public void show() {
        // Reloads before making the frame visible, so it displays current model data each time it
        // is shown.
        reloadFromModel();

        carrierWatchFrame.setVisible(true);
    }

    public void reloadFromModel() {
        carrierWatchFrame.reloadFromModel();
    }

    public void updateMeasurement(Measurement measurement) {
        carrierWatchFrame.updateMeasurement(measurement);
    }
}
