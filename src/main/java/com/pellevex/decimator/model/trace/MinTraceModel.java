/*
 * Trace configuration reset by constructor and clear to light gray, thickness ONE, shown, with no
 * trace set.
 */
package com.pellevex.decimator.model.trace;

import java.awt.Color;

	public class MinTraceModel extends TraceCfg {
			
		public MinTraceModel() {
			clear();
		}	
		
		public void clear() {
			setColor(Color.LIGHT_GRAY);
			setThickness(TraceThickness.ONE);
			setVisible(TraceVisibility.SHOW);
			setTrace(null);
		}
		
	}
