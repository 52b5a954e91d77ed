/*
 * Trace configuration reset by constructor and clear to light red, thickness ONE, shown, with no
 * trace set.
 */
package com.pellevex.decimator.model.trace;

import java.awt.Color;

public class MaxTraceModel extends TraceCfg {
		
	public MaxTraceModel() {
		clear();
	}	
	
	public void clear() {
		setColor(new Color(255, 128, 128));
		setThickness(TraceThickness.ONE);
		setVisible(TraceVisibility.SHOW);
		setTrace(null);
	}
	
}
