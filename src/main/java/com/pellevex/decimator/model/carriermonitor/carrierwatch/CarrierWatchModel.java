/*
 * Holds the carrier watch display settings, which are the selected mode, the column count and the
 * playback delay, plus one measurement list model per mode. The three list models are created once
 * with this model, and their getters return those same instances, so changes made through them
 * land here. clear empties the lists in place rather than replacing them.
 */
package com.pellevex.decimator.model.carriermonitor.carrierwatch;

public class CarrierWatchModel {
	private static final CarrierWatchMode DEFAULT_CARRIER_WATCH_MODE = CarrierWatchMode.USER_DEFINED;
	private static final int DEFAULT_NUM_COLUMNS = 2;
	public static final int DEFAULT_PLAYBACK_DELAY_MS = 500;  // ms
	/**
	 * Public lower bound on the playback delay, in milliseconds; setPlaybackDelay stores its
	 * argument unchanged.
	 */
	public static final int MINIMUM_PLAYBACK_DELAY_MS = 50;   // ms
	
	
	private CarrierWatchMode _carrierWatchMode = DEFAULT_CARRIER_WATCH_MODE;
	private int _numColumns = DEFAULT_NUM_COLUMNS;
	private int _playbackDelay = DEFAULT_PLAYBACK_DELAY_MS;
	private CarrierWatchUserDefinedListModel _carrierWatchUserDefinedListModel = new CarrierWatchUserDefinedListModel();
	private CarrierWatchActiveAlarmListModel _carrierWatchActiveAlarmListModel = new CarrierWatchActiveAlarmListModel();
	private CarrierWatchHistoricalAlarmListModel _carrierWatchHistoricalAlarmListModel = new CarrierWatchHistoricalAlarmListModel();
	
	public CarrierWatchMode getCarrierWatchMode() {
		return _carrierWatchMode;
	}
	
	public void setCarrierWatchMode(CarrierWatchMode carrierWatchMode) {
		_carrierWatchMode = carrierWatchMode;
	}
	
	public int getNumColumns() {
		return _numColumns;
	}
	
	public void setNumColumns(int numColumns) {
		_numColumns = numColumns;
	}
	
	public int getPlaybackDelay() {
		return _playbackDelay;
	}
	
	public void setPlaybackDelay(int playbackDelay) {
		_playbackDelay = playbackDelay;
	}
	
	public CarrierWatchUserDefinedListModel getCarrierWatchUserDefinedListModel() {
		return _carrierWatchUserDefinedListModel;
	}
	
	public CarrierWatchHistoricalAlarmListModel getCarrierWatchHistoricalAlarmListModel() {
		return _carrierWatchHistoricalAlarmListModel;
	}
	
	public CarrierWatchActiveAlarmListModel getCarrierWatchActiveAlarmListModel() {
		return _carrierWatchActiveAlarmListModel;
	}
	
	/**
	 * Restores USER_DEFINED mode and two columns, then clears each list; the historical list's
	 * clear also resets its look-back to twelve hours.
	 */
	public void clear() {
		
		_carrierWatchMode = DEFAULT_CARRIER_WATCH_MODE;
		_numColumns = DEFAULT_NUM_COLUMNS;
		_carrierWatchUserDefinedListModel.clear();
		_carrierWatchActiveAlarmListModel.clear();
		_carrierWatchHistoricalAlarmListModel.clear();
	}

}
