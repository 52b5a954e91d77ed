/*
 * Represents the hold mode setting as four constants, each with an integer code and a display
 * label; convert maps label text back to a constant.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

public enum HoldMode implements Setting, QueryString {
	MAX_HOLD(0) {
		@Override
		public String toString() {
			return "Max Hold";
		}
	},
	NORMAL(1) {
		@Override
		public String toString() {
			return "Normal";
		}
	},
	MIN_HOLD(2) {
		@Override
		public String toString() {
			return "Min Hold";
		}
	},
	MIN_MAX_ACTIVE(3) {
		@Override
		public String toString() {
			return "Min Max Active";
		}
	};

	private final int _value;
	
	HoldMode(final int value) { _value = value; }
	
	@Override
	public SettingKey getKey() {
		return SettingKey.HOLD_MODE;
	}
	
	@Override
	public QueryStringKey getQueryStringKey() {
		return QueryStringKey.HOLD_MODE;
	}
	
	@Override
	public String getErrorValidMessage(String prefix) {
		String msg = "Invalid " + prefix + " for ";
		msg = msg + this.getQueryStringKey() + "=[";
		for (HoldMode item : HoldMode.values())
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
		// Enum's own toString runs here, so the constant name, such as MAX_HOLD, appears instead
		// of the label.
		return this.getKey().toString() + " = " + super.toString();
	}
	
	public static HoldMode convert(String modeStr) {
		// Each label is compared ignoring case, so "min hold" gives MIN_HOLD; text that matches no
		// label returns null.
		HoldMode mode = null;
		if (modeStr.equalsIgnoreCase(MAX_HOLD.toString()))
		{
			mode = MAX_HOLD;
		}
		else if (modeStr.equalsIgnoreCase(NORMAL.toString()))
		{
			mode = NORMAL;
		}
		else if (modeStr.equalsIgnoreCase(MIN_HOLD.toString()))
		{
			mode = MIN_HOLD;
		}
		else if (modeStr.equalsIgnoreCase(MIN_MAX_ACTIVE.toString()))
		{
			mode = MIN_MAX_ACTIVE;
		}
		return mode;
	}
}
