/*
 * Defines the two RBW modes as a setting and query-string value, Auto with code 0 and Manual with
 * code 1; convert maps a label back to a constant.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

public enum RbwMode implements Setting, QueryString {
	AUTO(0) {
		@Override
		public String toString() {
			return "Auto";
		}
	},
	MANUAL(1) {
		@Override
		public String toString() {
			return "Manual";
		}
	};

	private final int _value;
	
	RbwMode(final int value) { _value = value; }
	
	@Override
	public SettingKey getKey() {
		return SettingKey.RBW_MODE;
	}
	
	public QueryStringKey getQueryStringKey() {
		return QueryStringKey.RBW_MODE;
	}
	
	@Override
	public String getErrorValidMessage(String prefix) {
		// With prefix "value" this reads "Invalid value for <key>=[[Auto][Manual]]".
		String msg = "Invalid " + prefix + " for ";
		msg = msg + this.getQueryStringKey() + "=[";
		for (RbwMode item : RbwMode.values())
		{
			msg = msg + "[" + item.toString() + "]";
		}
		msg = msg + "]";
		return msg;
	}
	
	public int getValue() {
		return _value;
	}
	
	public String toDebugString() {
		// Enum's own toString runs here, so AUTO or MANUAL appears instead of "Auto" or "Manual".
		return this.getKey().toString() + " = " + super.toString();
	}
	
	public static RbwMode convert(String modeStr) {
		// Matching ignores case, so "manual" gives MANUAL; any other text returns null.
		RbwMode mode = null;
		if (modeStr.equalsIgnoreCase(AUTO.toString()))
		{
			mode = AUTO;
		}
		else if (modeStr.equalsIgnoreCase(MANUAL.toString()))
		{
			mode = MANUAL;
		}
		return mode;
	}
}
