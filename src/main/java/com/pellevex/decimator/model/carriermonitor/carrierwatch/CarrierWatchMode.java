/*
 * Enumerates the three carrier watch modes, each with a fixed integer code from getValue and a
 * display label from toString; convert maps a label back to its mode.
 */
package com.pellevex.decimator.model.carriermonitor.carrierwatch;

/**
 * Carrier watch mode refers to pre-defined sets of measurements.
 */
public enum CarrierWatchMode {
	USER_DEFINED(0) {
		public String toString() {
			return "User Defined";
		}
	},
	ACTIVE_ALARM(1) {
		public String toString() {
			return "Active Alarm";
		}
	},
	HISTORICAL_ALARM(2) {
		public String toString() {
			return "Historical Alarm";
		}
	};
	
	private final int _value;
	
	private CarrierWatchMode(int value) {
		_value = value;
	}
	
	public int getValue() {
		return _value;
	}
	
	/**
	 * Compares case-insensitively against each label, so "active alarm" gives ACTIVE_ALARM; text
	 * matching no label returns null, and a null argument throws NullPointerException.
	 */
	public static CarrierWatchMode convert(String string) {
		CarrierWatchMode mode = null;
		if (string.equalsIgnoreCase(USER_DEFINED.toString())) {
			mode = USER_DEFINED;
		} else if (string.equalsIgnoreCase(ACTIVE_ALARM.toString())) {
			mode = ACTIVE_ALARM;
		} else if (string.equalsIgnoreCase(HISTORICAL_ALARM.toString())) {
			mode = HISTORICAL_ALARM;
		}
		return  mode;
			
	}
	
}
