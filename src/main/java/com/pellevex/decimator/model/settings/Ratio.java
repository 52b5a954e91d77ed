/*
 * Holds the ratio as an int setting, default 401, that can serve as a query-string value; unlike
 * NumAverages and PointsPerBlock it has no buildValid, so any int is stored as given.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.IntWrapper;

public class Ratio extends IntWrapper implements Setting, QueryString {
	private static final int DEFAULT = 401;

	public Ratio() {
		super(DEFAULT);
	}
	
	/**
	 * Copies only the int value, read through the parent's getValue.
	 */
	public Ratio(Ratio ratio) {
		this(ratio.getValue());
	}
	
	public Ratio(int value) {
		super(value);
	}
	
	@Override
	public SettingKey getKey() {
		return SettingKey.RATIO;
	}
	
	@Override
	public QueryStringKey getQueryStringKey() {
		return QueryStringKey.RATIO;
	}
	
	@Override
	public String getErrorValidMessage(String prefix) {
		String msg = "Invalid " + prefix + " for ";
		msg = msg + this.getQueryStringKey() + "=[positive decimal]";
		msg = msg + "]";
		return msg;
	}
	
	@Override
	public String toDebugString() {
		return this.getKey().toString() + " = " + super.toString();
	}
}
