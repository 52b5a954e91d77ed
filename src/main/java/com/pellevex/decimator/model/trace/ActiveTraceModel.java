/*
 * Trace configuration reset by constructor and clear to green, thickness TWO, shown, with no trace
 * set.
 */
package com.pellevex.decimator.model.trace;

import java.awt.Color;

public class ActiveTraceModel extends TraceCfg {
	
	public ActiveTraceModel() {
		clear();
	}	
	
	public void clear() {
		setColor(Color.GREEN);
		setThickness(TraceThickness.TWO);
		setVisible(TraceVisibility.SHOW);
		setTrace(null);
	}
	
}
