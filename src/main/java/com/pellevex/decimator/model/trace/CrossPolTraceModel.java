/*
 * Configures the orange cross-pol trace; setting its trace to null switches off marker memories
 * using the co-pol/cross-pol style via the given MarkerModel.
 */
package com.pellevex.decimator.model.trace;

import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerModel;
import com.pellevex.decimator.model.marker.MarkerStyle;

import java.awt.Color;

public class CrossPolTraceModel extends TraceCfg {

	private MarkerModel _mm = null;
	
	
	public CrossPolTraceModel( MarkerModel mm ) {
		// Must be assigned before clear(), because clear calls setTrace(null), which reads _mm; a
		// null mm therefore fails at construction.
		_mm = mm;

		clear();
	}	
	
	public void clear() {
		setColor(Color.ORANGE);
		setThickness(TraceThickness.TWO);
		setVisible(TraceVisibility.SHOW);
		setTrace(null);
	}
	
	
	@Override
	public void setTrace(Trace trace) {
		super.setTrace(trace);
		if ( trace == null ) {
			// Without a cross-pol trace, turn off any marker memory using the co-pol/cross-pol style
			MarkerMemoryModel mem = null;
			for ( int idx=0; idx<5; idx++ ) {
				mem = _mm.getMarkerMemoryModel(idx);
				if ( mem.getMarkerStyle() == MarkerStyle.COPOL_CROSSPOL ) {
					mem.setMarkerStyle(MarkerStyle.OFF);
					mem.clear();
				}
			}
		}
	}
	
	
}
