/*
 * Adds a fixed screen position to a trace point's frequency and power, and formats both values to
 * three decimals.
 */
package com.pellevex.decimator.model.trace;

import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.Power;

public class Marker extends TracePoint {
	protected final int _screenX;
	protected final int _screenY;
	
	public Marker( Frequency freq, Power power, int screenX, int screenY ) {
		super(freq, power);
		_screenX = screenX;
		_screenY = screenY;
	}
	
	/**
	 * Copies only the frequency and power of dm; its screen position is replaced by the given
	 * coordinates.
	 */
	public Marker( Marker dm, int screenX, int screenY ) {
		super(dm.getFrequency(), dm.getPower());
		_screenX = screenX;
		_screenY = screenY;
	}
	
	public Marker( TracePoint tp, int screenX, int screenY ) {
		super(tp);
		_screenX = screenX;
		_screenY = screenY;
	}
	
	public int getScreenX() {
		return _screenX;
	}
	
	public int getScreenY() {
		return _screenY;
	}
	
	public String toThreeDecimalString() {
		return _frequency.toThreeDecimalString() + ", " + _power.toThreeDecimalString();
	}
	
}
