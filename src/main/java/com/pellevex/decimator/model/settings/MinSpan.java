/*
 * Holds the minimum span setting as a Frequency that defaults to 16e3 Hz and is reported under
 * SettingKey.MIN_SPAN.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

public class MinSpan extends Frequency implements Setting {
	private final static double DEFAULT = 16e3;
	
	public MinSpan() {
		this(DEFAULT, FrequencyUnit.HZ);
	}
	
	public MinSpan(MinSpan minSpan) {
		this(minSpan.getValue(), minSpan.getFrequencyUnit());
	}
	
	public MinSpan(double value, FrequencyUnit frequencyUnit) {
		super(value, frequencyUnit);
	}
	
	@Override
	public SettingKey getKey() {
		return SettingKey.MIN_SPAN;
	}
	
	@Override
	public String toDebugString() {
		return this.getKey().toString() + " = " + super.toString();
	}

	@Override
	public String toThreeDecimalString() {
		// Adds a space and the unit's own text after the parent's three-decimal number, so the
		// default 16e3 shows with the Hz unit's text.
		return super.toThreeDecimalString() + " " + this.getFrequencyUnit().toString();
	}

}
