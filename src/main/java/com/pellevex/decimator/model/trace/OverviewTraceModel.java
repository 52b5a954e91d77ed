/*
 * Trace configuration reset by constructor and clear to green, thickness ONE, shown, with no trace
 * set.
 */
package com.pellevex.decimator.model.trace;

import java.awt.Color;

public class OverviewTraceModel extends TraceCfg {
	
	public OverviewTraceModel() {
		clear();
	}	
	
	public void clear() {
		setColor(Color.GREEN);
		setThickness(TraceThickness.ONE);
		setVisible(TraceVisibility.SHOW);
		setTrace(null);
	}
	
}
