/*
 * Holds the maximum decimator span setting as a Frequency that defaults to 4e6 Hz, plus a shared
 * CARD_MAX instance of 50e6 Hz.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

public class MaxDecimatorSpan extends Frequency implements Setting {
	private static final double DEFAULT = 4e6;
	
	/**
	 * A single static instance at 50e6 Hz, shared by every caller that reads it.
	 */
	public static final MaxDecimatorSpan CARD_MAX = new MaxDecimatorSpan(50e6, FrequencyUnit.HZ);

	public MaxDecimatorSpan() {
		this(DEFAULT, FrequencyUnit.HZ);
	}
	
	public MaxDecimatorSpan(MaxDecimatorSpan maxDecimatorSpan) {
		this(maxDecimatorSpan.getValue(), maxDecimatorSpan.getFrequencyUnit());
	}
	
	public MaxDecimatorSpan(double value, FrequencyUnit frequencyUnit) {
		super(value, frequencyUnit);
	}

	@Override
	public SettingKey getKey() {
		return SettingKey.MAX_DECIMATOR_SPAN;
	}

	@Override
	public String toDebugString() {
		return this.getKey().toString() + " = " + super.toString();
	}

	@Override
	public String toThreeDecimalString() {
		// Adds a space and the unit's text after the parent's three-decimal number, so the unit
		// kept by the copy constructor shows here.
		return super.toThreeDecimalString() + " " + this.getFrequencyUnit().toString();
	}

}
