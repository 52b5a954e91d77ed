/*
 * Holds the upper center-frequency setting as a Frequency that defaults to 2.15e9 Hz and is tagged
 * with its setting key for debug and display text.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

public class MaxCenterFrequency extends Frequency implements Setting {
	private static final double DEFAULT = 2.15e9;
	
	public MaxCenterFrequency() {
		this(DEFAULT, FrequencyUnit.HZ);
	}
	
	/**
	 * Copies the value and unit as they are, so the copy keeps the source's unit and does not
	 * convert to Hz.
	 */
	public MaxCenterFrequency(MaxCenterFrequency maxCenterFrequency) {
		this(maxCenterFrequency.getValue(), maxCenterFrequency.getFrequencyUnit());
	}
	
	public MaxCenterFrequency(double value, FrequencyUnit frequencyUnit) {
		super(value, frequencyUnit);
	}

	@Override
	public SettingKey getKey() {
		return SettingKey.MAX_CENTER_FREQUENCY;
	}
	
	@Override
	public String toDebugString() {
		return this.getKey().toString() + " = " + super.toString();
	}

	@Override
	public String toThreeDecimalString() {
		return super.toThreeDecimalString() + " " + this.getFrequencyUnit().toString();
	}	
}
