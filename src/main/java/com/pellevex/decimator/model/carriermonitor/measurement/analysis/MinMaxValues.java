package com.pellevex.decimator.model.carriermonitor.measurement.analysis;

/**
 * The y-axis bounds of an analysis' historical plot.
 */
public class MinMaxValues {
	/**
	 * No check is made that min is at most max.
	 */
	private final double _min;
	private final double _max;

	public MinMaxValues(double min, double max) {
		_min = min;
		_max = max;
	}

	public double getMin() {
		return _min;
	}

	public double getMax() {
		return _max;
	}
}
