package com.pellevex.decimator.model.carriermonitor.carrierwatch;

/**
 * List of measurements that is manually defined by the operator.
 * @see CarrierWatchModel
 * @see CarrierWatchMode
 */
public class CarrierWatchUserDefinedListModel extends
		AbstractCarrierWatchListModel {

}
