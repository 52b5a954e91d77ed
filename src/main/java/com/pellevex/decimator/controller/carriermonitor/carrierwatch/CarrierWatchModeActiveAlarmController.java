/*
 * Shows, in the active-alarm mode, only the measurements whose overall status is FAIL. Each
 * reevaluate call gathers them from the measurement model and orders them so the one that entered
 * alarm most recently comes first. It then passes the list to the panel's grid, which builds plot
 * panels to match.
 */
package com.pellevex.decimator.controller.carriermonitor.carrierwatch;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.view.carriermonitor.carrierwatch.CarrierWatchPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CarrierWatchModeActiveAlarmController implements CarrierWatchModeController {

    private final CarrierWatchPanel carrierWatchPanel;

    public CarrierWatchModeActiveAlarmController(CarrierWatchPanel carrierWatchPanel) {
        this.carrierWatchPanel = carrierWatchPanel;
    }

    @Override
    public void reevaluate() {
        final List<Measurement> activeAlarmMeasurementList = 
            getActiveAlarmMeasurementList(carrierWatchPanel.getDecimatorModel());
        carrierWatchPanel.getCarrierWatchGridLayoutPanel().ensurePlotPanelList(
                activeAlarmMeasurementList);
    }
    
    private List<Measurement> getActiveAlarmMeasurementList(
            final DecimatorModel decimatorModel) {
        final Collection<Measurement> measurements = 
            decimatorModel.getCarrierMonitorModel().getMeasurementModel().getMeasurements().values();
        
        // only measurements that are currently in alarm
        final List<Measurement> unsortedMeasuremets = new ArrayList<Measurement>();
        // The collection is read fresh on every call, so the list reflects statuses at the moment
        // reevaluate runs.
        for (Measurement measurement : measurements) {
            final AnalysisStatus overallStatus = measurement.getOverallStatus();
            if (overallStatus == AnalysisStatus.FAIL) {
                unsortedMeasuremets.add(measurement);
            }
        }
        
        // sort by the time each entered the alarm state, most recent first
        final Comparator<? super Measurement> comparator = 
            new ActiveAlarmMeasurementComparator();
        Collections.sort(unsortedMeasuremets, comparator);
        return unsortedMeasuremets;
    }
    
    /**
     * Orders by alarm-entry date, latest first, by flipping the sign of Date.compareTo: an entry
     * at 10:05 sorts ahead of one at 09:50. Equal dates compare as 0, so the stable sort keeps
     * their iteration order. Both measurements need a non-null entry date.
     */
    static class ActiveAlarmMeasurementComparator implements Comparator<Measurement> {

        @Override
        public int compare(Measurement measurementA, Measurement measurementB) {
            final Date dateA = measurementA.getEnteredIntoAlarmStateDate();
            final Date dateB = measurementB.getEnteredIntoAlarmStateDate();
            int compareTo = dateA.compareTo(dateB);
            if (compareTo > 0) {
                compareTo = -1;
            } else if (compareTo < 0) {
                compareTo = 1;
            }
            return compareTo;
        }	
    }
}
