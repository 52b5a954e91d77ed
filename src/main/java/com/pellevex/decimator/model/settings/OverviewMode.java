/*
 * Defines ten overview mode constants, OFF, ON_FULL_SPAN and ON_1 to ON_8, each with an integer
 * code and a display label. convert maps label text to a constant and falls back to OFF, and the
 * error message lists every label.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

public enum OverviewMode implements Setting, QueryString {
	OFF(-2) {
		@Override
		public String toString() {
			return "Off";
		}
	},
	ON_FULL_SPAN(-1) {
		@Override
		public String toString() {
			return "On Full Span";
		}
	},
	ON_1(0) {
		@Override
		public String toString() {
			return "On 1";
		}
	},
	ON_2(1) {
		@Override
		public String toString() {
			return "On 2";
		}
	},
	ON_3(2) {
		@Override
		public String toString() {
			return "On 3";
		}
	},
	ON_4(3) {
		@Override
		public String toString() {
			return "On 4";
		}
	},
	ON_5(4) {
		@Override
		public String toString() {
			return "On 5";
		}
	},
	ON_6(5) {
		@Override
		public String toString() {
			return "On 6";
		}
	},
	ON_7(6) {
		@Override
		public String toString() {
			return "On 7";
		}
	},
	ON_8(7) {
		@Override
		public String toString() {
			return "On 8";
		}
	};

	/**
	 * Codes are -2 for OFF and -1 for ON_FULL_SPAN, then 0 to 7 for ON_1 to ON_8, so each numbered
	 * mode's code is one less than its label number.
	 */
	private final int _value;
		
	OverviewMode(final int value) { _value = value; }

	@Override
	public SettingKey getKey() {
		return SettingKey.OVERVIEW_MODE;
	}
	
	@Override
	public QueryStringKey getQueryStringKey() {
		return QueryStringKey.OVERVIEW_MODE;
	}
	
	@Override
	public String getErrorValidMessage(String prefix) {
		String msg = "Invalid " + prefix + " for ";
		msg = msg + this.getQueryStringKey() + "=[";
		for (OverviewMode item : OverviewMode.values())
		{
			msg = msg + "[" + item.toString() + "]";
		}
		msg = msg + "]";
		return msg;
	}
	
	public int getValue() {
		return _value;
	}
	
	public static OverviewMode convert(String modeStr) {
		// Starts at OFF, so text that matches nothing returns OFF instead of null, unlike the
		// other convert methods here.
		OverviewMode mode = OFF;
		if (modeStr.equalsIgnoreCase(OFF.toString()))
		{
			mode = OFF;
		}
		else if (modeStr.equalsIgnoreCase(ON_FULL_SPAN.toString()))
		{
			mode = ON_FULL_SPAN;
		}
		else if (modeStr.equalsIgnoreCase("On"))
		{
			mode = ON_FULL_SPAN;
		}
		else if (modeStr.equalsIgnoreCase(ON_1.toString()))
		{
			mode = ON_1;
		}
		else if (modeStr.equalsIgnoreCase(ON_2.toString()))
		{
			mode = ON_2;
		}
		else if (modeStr.equalsIgnoreCase(ON_3.toString()))
		{
			mode = ON_3;
		}
		else if (modeStr.equalsIgnoreCase(ON_4.toString()))
		{
			mode = ON_4;
		}
		else if (modeStr.equalsIgnoreCase(ON_5.toString()))
		{
			mode = ON_5;
		}
		else if (modeStr.equalsIgnoreCase(ON_6.toString()))
		{
			mode = ON_6;
		}
		else if (modeStr.equalsIgnoreCase(ON_7.toString()))
		{
			mode = ON_7;
		}
		else if (modeStr.equalsIgnoreCase(ON_8.toString()))
		{
			mode = ON_8;
		}
		return mode;
	}

	public String toDebugString() {
		// Enum's own toString runs here, so the constant name, such as ON_FULL_SPAN, appears
		// instead of "On Full Span".
		return this.getKey().toString() + " = " + super.toString();
	}
}
