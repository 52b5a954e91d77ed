/*
 * Holds the reference level as a double setting, default 0.0, that can serve as a query-string
 * value; its display text adds a dBm unit to the parent's number.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.DoubleWrapper;

public class ReferenceLevel extends DoubleWrapper implements Setting, QueryString {
	private final static double DEFAULT = 0.0;

	public ReferenceLevel() {
		super(DEFAULT);
	}
	
	public ReferenceLevel(ReferenceLevel refLevel) {
		this(refLevel.getValue());
	}
	
	/**
	 * Any double is stored; no range check applies.
	 */
	public ReferenceLevel(double value) {
		super(value);
	}
	
	@Override
	public SettingKey getKey() {
		return SettingKey.REF_LEVEL;
	}
	
	@Override
	public QueryStringKey getQueryStringKey() {
		return QueryStringKey.REF_LEVEL;
	}
	
	@Override
	public String getErrorValidMessage(String prefix) {
		String msg = "Invalid " + prefix + " for ";
		msg = msg + this.getQueryStringKey() + "=[decimal dBm]";
		msg = msg + "]";
		return msg;
	}

	@Override
	public String toString() {
		return super.toString() + " dBm";
	}
	
	@Override
	public String toDebugString() {
		// Takes DoubleWrapper's text directly, so the " dBm" suffix from the override above is
		// absent here.
		return this.getKey().toString() + " = " + super.toString();
	}
}
