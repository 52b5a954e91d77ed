/*
 * Holds the averages count as an int setting, default 10, that also serves as a query-string
 * value; buildValid returns a new instance clamped to the range 1 to 255.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.IntWrapper;

public class NumAverages extends IntWrapper implements Setting, QueryString {
	private static final int DEFAULT = 10;

	public NumAverages() {
		super(DEFAULT);
	}
	
	public NumAverages(NumAverages numAverages) {
		this(numAverages.getValue());
	}

	/**
	 * Stores the value as given, without the clamp that buildValid applies.
	 */
	public NumAverages(int value) {
		super(value);
	}
	
	public static NumAverages buildValid(int value) {
		// Clamps instead of rejecting: 0 or -5 becomes 1, 300 becomes 255, and 10 passes through
		// unchanged.
		int validAverages = value;
		if (value < 1)
			validAverages = 1;
		else if (value > 255)
			validAverages = 255;
		return new NumAverages(validAverages);
	}
	
	@Override
	public SettingKey getKey() {
		return SettingKey.NUM_AVERAGES;
	}
	
	@Override
	public QueryStringKey getQueryStringKey() {
		return QueryStringKey.AVERAGES;
	}
	
	@Override
	public String getErrorValidMessage(String prefix) {
		String msg = "Invalid " + prefix + " for ";
		msg = msg + this.getQueryStringKey() + "=[positive decimal]";
		return msg;
	}
	
	@Override
	public String toDebugString() {
		return this.getKey().toString() + " = " + super.toString();
	}
}
