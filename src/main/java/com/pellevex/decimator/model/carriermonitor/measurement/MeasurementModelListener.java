/*
 * Callbacks MeasurementModel invokes on registered listeners after adding, deleting or reordering
 * a measurement.
 */
package com.pellevex.decimator.model.carriermonitor.measurement;

public interface MeasurementModelListener
{
	abstract void measurementAdded(Measurement measurement);
	/**
	 * clear also calls this once for each measurement it removes.
	 */
	abstract void measurementDeleted(Measurement measurement);
	abstract void measurementModified(Measurement measurement);
	abstract void measurementMovedDown(Measurement measurement);
	abstract void measurementMovedUp(Measurement measurement);
}
