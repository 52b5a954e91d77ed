/*
 * Holds the optimization choice as a boolean setting in which true means Spurious and false means
 * Speed, with true as the default. convert and toString map between the boolean and the two
 * labels, and the error message lists both labels.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.BoolWrapper;

public class Optimization extends BoolWrapper implements Setting, QueryString {
	public final static String SPURIOUS = "Spurious";
	public final static String SPEED = "Speed";
	
	private static final boolean DEFAULT = true;

	public Optimization() {
		this(DEFAULT);
	}
	
	public Optimization(Optimization optimization) {
		this(optimization.getValue());
	}
	
	public Optimization(boolean value) {
		super(value);
	}
	
	@Override
	public SettingKey getKey() {
		return SettingKey.OPTIMIZATION;
	}
	
	@Override
	public QueryStringKey getQueryStringKey() {
		return QueryStringKey.OPTIMIZATION;
	}
	
	@Override
	public String getErrorValidMessage(String prefix) {
		String msg = "Invalid " + prefix + " for ";
		msg = msg + this.getQueryStringKey() + "=[";
		// Speed is listed first, so the message ends "=[[Speed][Spurious]]".
		msg = msg + "[" + SPEED + "]";
		msg = msg + "[" + SPURIOUS + "]";
		msg = msg + "]";
		return msg;
	}
	
	@Override
	public String toDebugString() {
		// Calls the parent's toString, so this text does not show the Spurious or Speed label from
		// the override below.
		return this.getKey().toString() + " = " + super.toString();
	}

	@Override
	public String toString() {
		String notAvailable = "N/A";
		
		String msg = getValue() ? SPURIOUS : SPEED;
		
		return msg;
	}

	public static Optimization convert(String optimizationStr) {
		// Matching ignores case, so "speed" gives false and "SPURIOUS" gives true; any other text
		// returns null.
		Optimization optimization = null;
		if (optimizationStr.equalsIgnoreCase(SPURIOUS.toString()))
		{
			optimization = new Optimization(true);
		}
		else if (optimizationStr.equalsIgnoreCase(SPEED.toString()))
		{
			optimization =  new Optimization(false);
		}
		return optimization;
	}
}
