/*
 * Selects measurements for the historical-alarm mode: every measurement now in FAIL, plus any
 * other whose alarm-entry date falls inside a look-back window. The window is set in the
 * historical alarm list model as a count and a unit. Each reevaluate call recomputes the window
 * from the current time, filters the measurement map and sorts the result. It then hands the list
 * to the panel grid to build plot panels.
 */
package com.pellevex.decimator.controller.carriermonitor.carrierwatch;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchHistoricalAlarmListModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.HistoricalAlarmTimeUnits;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.view.carriermonitor.carrierwatch.CarrierWatchPanel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CarrierWatchModeHistoricalAlarmController implements CarrierWatchModeController {

	private final CarrierWatchPanel carrierWatchPanel;
    /**
     * Stateless comparator built once and reused by every reevaluate call.
     */
    private final HistoricalAlarmMeasurementComparator historicalAlarmMeasurementComparator;
    
    public CarrierWatchModeHistoricalAlarmController(
            final CarrierWatchPanel carrierWatchPanel) {
        this.historicalAlarmMeasurementComparator = new HistoricalAlarmMeasurementComparator();
        this.carrierWatchPanel = carrierWatchPanel;
    }
    
    @Override
    public void reevaluate() {
        final List<Measurement> historicalAlarmMeasurementList = 
            getHistoricalAlarmMeasurementList(carrierWatchPanel.getDecimatorModel());
        carrierWatchPanel.getCarrierWatchGridLayoutPanel().ensurePlotPanelList(
                historicalAlarmMeasurementList);
    }
    
    private List<Measurement> getHistoricalAlarmMeasurementList(
            final DecimatorModel decimatorModel) {
        
        final CarrierWatchHistoricalAlarmListModel historicalAlarmListModel = 
            decimatorModel.getCarrierMonitorModel().getCarrierWatchModel().
                getCarrierWatchHistoricalAlarmListModel();
        // The count and its unit are read together on each call, so a change to either takes
        // effect on the next reevaluate.
        final int historicalAlarmValue = historicalAlarmListModel.getHistoricalAlarmValue();
        final HistoricalAlarmTimeUnits histAlarmTimeUnits = 
            historicalAlarmListModel.getHistoricalAlarmTimeUnits();
        
        // The window starts at now minus the configured amount: a value of 2 in HOURS at 14:00
        // gives 12:00. DAYS is applied as 24 hours each, so 3 days moves back 72 hours.
        final Date now = new Date();
        final Calendar nowMinusHistoricalAlarmCalendar = Calendar.getInstance();
        nowMinusHistoricalAlarmCalendar.setTime(now);
        switch (histAlarmTimeUnits) {
        case MINUTES:
            nowMinusHistoricalAlarmCalendar.add(Calendar.MINUTE, -historicalAlarmValue);
            break;
        case HOURS:
            nowMinusHistoricalAlarmCalendar.add(Calendar.HOUR_OF_DAY, -historicalAlarmValue);
            break;
        case DAYS:
            nowMinusHistoricalAlarmCalendar.add(Calendar.HOUR_OF_DAY, -historicalAlarmValue * 24);
            break;
        }
        final Date nowMinusHistoricalAlarmDate = nowMinusHistoricalAlarmCalendar.getTime();
        final Collection<Measurement> measurements = 
            decimatorModel.getCarrierMonitorModel().getMeasurementModel().getMeasurements().values();
        
        final List<Measurement> unsortedMeasuremets = new ArrayList<Measurement>();
        for (Measurement measurement : measurements) {
            final AnalysisStatus overallStatus = measurement.getOverallStatus();
            // Failing measurements are kept regardless of the window.
            if (overallStatus == AnalysisStatus.FAIL) {
                unsortedMeasuremets.add(measurement);
                
            } else {
                // include measurements that entered the alarm state within the historical period
                final Date enteredIntoAlarmStateDate = measurement.getEnteredIntoAlarmStateDate();
                // Only entries strictly later than the window start count, so an entry exactly at
                // the boundary is left out. Non-failing measurements need a non-null entry date
                // here.
                if (enteredIntoAlarmStateDate.getTime() > nowMinusHistoricalAlarmDate.getTime()) {
                    unsortedMeasuremets.add(measurement);
                }
            }
        }
        
        Collections.sort(unsortedMeasuremets, historicalAlarmMeasurementComparator);
        return unsortedMeasuremets;
    }
	
    /**
     * When statuses differ, a FAIL side goes first. With neither side failing, A goes first only
     * when it is PASS, and otherwise goes after B. Equal statuses fall back to alarm-entry date,
     * latest first, using the same sign flip as the active-alarm comparator.
     */
    static class HistoricalAlarmMeasurementComparator implements Comparator<Measurement> {

        @Override
        public int compare(Measurement measurementA, Measurement measurementB) {
            final AnalysisStatus analysisStatusA = measurementA.getOverallStatus();
            final AnalysisStatus analysisStatusB = measurementB.getOverallStatus();
            int compareTo;
            if (analysisStatusA != analysisStatusB) {
                if (analysisStatusA == AnalysisStatus.FAIL) {
                    compareTo = -1;
                } else if (analysisStatusB == AnalysisStatus.FAIL) {
                    compareTo = 1;
                } else if (analysisStatusA == AnalysisStatus.PASS) {
                    compareTo = -1;
                } else {
                    compareTo = 1;
                }
            } else {
                final Date dateA = measurementA.getEnteredIntoAlarmStateDate();
                final Date dateB = measurementB.getEnteredIntoAlarmStateDate();
                compareTo = dateA.compareTo(dateB);
                if (compareTo > 0) {
                    compareTo = -1;
                } else if (compareTo < 0) {
                    compareTo = 1;
                }
            }
            return compareTo;
        }	
	}
}
