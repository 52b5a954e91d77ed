/*
 * Owns the two frequency-line configurations and fills them with defaults when built and on
 * clear(). clear() writes into the existing FrequencyLineCfg objects instead of making new ones,
 * so references returned by the getters stay valid and see the reset values.
 */
package com.pellevex.decimator.model.frequencyline;

import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.util.DecimatorLogger;

import java.awt.Color;
import java.util.logging.Logger;

public class FrequencyLineModel {
	/**
	 * Both lines share this color by default; frequency and span position tell them apart.
	 */
	private static final Color DEFAULT_COLOR = new Color(173, 216, 230);
	private static final Frequency DEFAULT_FREQUENCY_LINE1 = new Frequency(10.0, FrequencyUnit.MHZ);
	private static final Frequency DEFAULT_FREQUENCY_LINE2 = new Frequency(20.0, FrequencyUnit.MHZ);

	// data
	private FrequencyLineCfg _frequencyLine1Cfg = new FrequencyLineCfg();
	private FrequencyLineCfg _frequencyLine2Cfg = new FrequencyLineCfg();

	protected static Logger _logger = DecimatorLogger.getLogger(FrequencyLineModel.class.getName());

	/**
	 * Constructor
	 */
	public FrequencyLineModel() {
		// Needed because the FrequencyLineCfg field initializers give thickness TWO and visibility
		// SHOW, which clear() overrides with ONE and HIDE.
		clear();
	}

	public void clear() {
		_frequencyLine1Cfg.setVisible(TraceVisibility.HIDE);
		_frequencyLine1Cfg.setFrequency(DEFAULT_FREQUENCY_LINE1);
		_frequencyLine1Cfg.setColor(DEFAULT_COLOR);
		_frequencyLine1Cfg.setThickness(TraceThickness.ONE);
		_frequencyLine1Cfg.setDefaultPctOfSpan(0.25D);

		_frequencyLine2Cfg.setVisible(TraceVisibility.HIDE);
		_frequencyLine2Cfg.setFrequency(DEFAULT_FREQUENCY_LINE2);
		_frequencyLine2Cfg.setColor(DEFAULT_COLOR);
		_frequencyLine2Cfg.setThickness(TraceThickness.ONE);
		_frequencyLine2Cfg.setDefaultPctOfSpan(0.75D);
	}

	/////////////////////////////////////////
	// getters
	/////////////////////////////////////////
	public FrequencyLineCfg getFrequencyLine1Cfg() {
		return  _frequencyLine1Cfg;
	}
	public FrequencyLineCfg getFrequencyLine2Cfg() {
		return  _frequencyLine2Cfg;
	}
}
