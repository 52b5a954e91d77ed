package com.pellevex.decimator.model.carriermonitor.carrierwatch;

/**
 * Time units used when specifying what measurements to show when the
 * CarrierWatchMode is set to HISTORICAL_ALARM (ex - Show historical alarms
 * in the last 2 days).
 * @see CarrierWatchMode
 * @see CarrierWatchHistoricalAlarmListModel
 */
public enum HistoricalAlarmTimeUnits {
	/**
	 * The display strings are also what convert matches, so changing one changes accepted input.
	 */
	MINUTES(0) {
		public String toString() {
			return "Minutes";
		}
	},
	HOURS(1) {
		public String toString() {
			return "Hours";
		}
	},
	DAYS(2) {
		public String toString() {
			return "Days";
		}
	};
	
	/**
	 * Codes 0, 1 and 2 are explicit so they do not depend on declaration order.
	 */
	private final int _value;
	
	private HistoricalAlarmTimeUnits(int value) {
		
		_value = value;
	}
	
	public int getValue() {
		return _value;
	}
	
	/**
	 * Case-insensitive match against display names; unknown input returns null and null input
	 * throws NullPointerException.
	 */
	public static HistoricalAlarmTimeUnits convert(String string) {
		HistoricalAlarmTimeUnits units = null;
		
		if (string.equalsIgnoreCase(MINUTES.toString())) {
			units = MINUTES;
		} else if (string.equalsIgnoreCase(HOURS.toString())) {
			units = HOURS;
		} else if (string.equalsIgnoreCase(DAYS.toString())) {
			units = DAYS;
		}
		
		return units;
	}

}
