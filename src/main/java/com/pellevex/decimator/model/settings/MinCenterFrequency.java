/*
 * Holds the lower center-frequency setting as a Frequency that defaults to 9.5e8 Hz; its debug
 * text pairs the setting key with the parent's text.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

public class MinCenterFrequency extends Frequency implements Setting {
	private final static double DEFAULT = 9.5e8;
	
	public MinCenterFrequency() {
		this(DEFAULT, FrequencyUnit.HZ);
	}
	
	/**
	 * Takes the value and unit from the source unchanged; no conversion to Hz happens.
	 */
	public MinCenterFrequency(MinCenterFrequency minCenterFrequency) {
		this(minCenterFrequency.getValue(), minCenterFrequency.getFrequencyUnit());
	}
	
	public MinCenterFrequency(double value, FrequencyUnit frequencyUnit) {
		super(value, frequencyUnit);
	}
	
	@Override
	public SettingKey getKey() {
		return SettingKey.MIN_CENTER_FREQUENCY;
	}
	
	@Override
	public String toDebugString() {
		// Uses the parent's toString, not the toThreeDecimalString override below.
		return this.getKey().toString() + " = " + super.toString();
	}

	@Override
	public String toThreeDecimalString() {
		return super.toThreeDecimalString() + " " + this.getFrequencyUnit().toString();
	}
}
