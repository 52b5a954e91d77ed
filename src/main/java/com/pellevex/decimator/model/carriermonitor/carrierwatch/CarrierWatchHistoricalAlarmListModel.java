package com.pellevex.decimator.model.carriermonitor.carrierwatch;

/**
 * Set of measurements that have been in alarm over a given period
 * of time.  The look back period is given by a value and its time units.
 * @see CarrierWatchModel
 * @see CarrierWatchMode
 */
public class CarrierWatchHistoricalAlarmListModel extends
		AbstractCarrierWatchListModel {
	
	/**
	 * Together with DEFAULT_UNITS the default look back is 12 hours.
	 */
	private static final int DEFAULT_VALUE = 12;
	private static final HistoricalAlarmTimeUnits DEFAULT_UNITS = HistoricalAlarmTimeUnits.HOURS;
	
	private int historicalAlarmValue = DEFAULT_VALUE;
	private HistoricalAlarmTimeUnits historicalAlarmTimeUnits = DEFAULT_UNITS;
	
	public int getHistoricalAlarmValue() {
		return historicalAlarmValue;
	}
	
	public HistoricalAlarmTimeUnits getHistoricalAlarmTimeUnits() {
		return historicalAlarmTimeUnits;
	}

	/**
	 * Value and units are stored as given with no range check, so zero or negative values pass
	 * through.
	 */
	public void setHistoricalAlarm(int value, HistoricalAlarmTimeUnits units) {
		historicalAlarmValue = value;
		historicalAlarmTimeUnits = units;
	}
	
	/**
	 * Clearing also restores the 12-hour look back, not just the measurement names.
	 */
	@Override
	public void clear() {
		super.clear();
		historicalAlarmValue = DEFAULT_VALUE;
		historicalAlarmTimeUnits = DEFAULT_UNITS;
	}

}
