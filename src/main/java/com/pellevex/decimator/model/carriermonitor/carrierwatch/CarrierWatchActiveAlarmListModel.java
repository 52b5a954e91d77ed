package com.pellevex.decimator.model.carriermonitor.carrierwatch;

/**
 * Set of measurements that are currently in alarm.
 * @see CarrierWatchModel
 * @see CarrierWatchMode
 */
public class CarrierWatchActiveAlarmListModel extends
		AbstractCarrierWatchListModel {

}
