/*
 * Holds the maximum span setting as a Frequency that defaults to 5.2e7 Hz, with a static UI_MAX of
 * 1.2 that is kept in GHz, not Hz.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

public class MaxSpan extends Frequency implements Setting {
	private final static double DEFAULT = 5.2e7;
	
	public final static MaxSpan UI_MAX = new MaxSpan(1.2, FrequencyUnit.GHZ);
	
	public MaxSpan() {
		// Calls the parent directly instead of the two-argument constructor; both paths end in the
		// same parent call.
		super(DEFAULT, FrequencyUnit.HZ);
	}
	
	public MaxSpan(MaxSpan maxSpan) {
		this(maxSpan.getValue(), maxSpan.getFrequencyUnit());
	}
	
	public MaxSpan(double value, FrequencyUnit frequencyUnit) {
		super(value, frequencyUnit);
	}
	
	@Override
	public SettingKey getKey() {
		return SettingKey.MAX_SPAN;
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
