package com.pellevex.decimator.model.carriermonitor.carrierwatch;

import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;

import java.util.ArrayList;

/**
 * Keeps measurement names in insertion order, at most one entry per name when added through
 * addMeasurement; the Measurement objects themselves are not kept.
 */
public abstract class AbstractCarrierWatchListModel {
	private ArrayList<String> _measurementNameList = new ArrayList<String>();
	
	public void addMeasurement(Measurement measurement) {
		
		// If the measurement is already in the list then delete the old one
		// and add the supplied one.  We do it this way to avoid duplicating
		// the logic in the deleteMeasurement(String name) that
		// ensures the supplied measurement is actually
		// in the list and if it is then it is removed from the supplied list.
		
		// If it was in the list then this will delete it, if it wasn't then nothing
		// is done.
		this.deleteMeasurement(measurement);
		
		// Re-adding an existing name moves it to the end of the list, since the earlier delete
		// removed its old position.
		_measurementNameList.add(measurement.getName());
	}
	
	public void deleteMeasurement(Measurement measurement) {
		this.deleteMeasurement(measurement.getName());
	}
	
	/**
	 * Matching is by String.equals, so names differing only in case are distinct entries.
	 */
	public void deleteMeasurement(String name) {
		if (_measurementNameList.contains(name)) {
			_measurementNameList.remove(name);
		}
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this model directly.
	 */
	public ArrayList<String> getMeasurementNames() {
		return _measurementNameList;
	}
	
	public boolean measurementExists(String name) {
		return _measurementNameList.contains(name);
	}
	
	public void clear() {
		_measurementNameList.clear();
	}
}
