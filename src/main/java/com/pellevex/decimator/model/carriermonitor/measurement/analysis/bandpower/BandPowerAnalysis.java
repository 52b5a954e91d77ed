package com.pellevex.decimator.model.carriermonitor.measurement.analysis.bandpower;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameterType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisResult;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.trace.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The power within the measurement's carrier bandwidth (Measurement has already cut the trace to
 * it). It passes while it lies between the lower and the upper threshold, inclusive.
 */
public class BandPowerAnalysis extends Analysis {

	public static final String NAME = "Band Power";

	public static final String LOWER_THRESHOLD = "Lower Threshold";

	public static final String UPPER_THRESHOLD = "Upper Threshold";

	private static final String UNITS = "dBm";

	/**
	 * With the defaults, a band power from -60 dBm to 0 dBm passes.
	 */
	private static final Double DEFAULT_LOWER_THRESHOLD = -60.0;

	private static final Double DEFAULT_UPPER_THRESHOLD = 0.0;

	/**
	 * The results file in the measurement's day folder: one "date,value,status" line per result.
	 */
	private static final String LOG_FILE_NAME = "bandpower.csv";


	/**
	 * Registers the default parameters; every parameter starts on its default.
	 */
	public BandPowerAnalysis() {
		// The list starts empty, and the defaults are added after super has stored it.
		this(new ArrayList<AnalysisParameter>());

		// Lower is registered first, so it is also first in the threshold lines.
		_analysisParameterList.add(new AnalysisParameter(NAME, LOWER_THRESHOLD, true, 0.0, DEFAULT_LOWER_THRESHOLD,
				AnalysisParameterType.DOUBLE, UNITS));
		_analysisParameterList.add(new AnalysisParameter(NAME, UPPER_THRESHOLD, true, 0.0, DEFAULT_UPPER_THRESHOLD,
				AnalysisParameterType.DOUBLE, UNITS));
	}


	public BandPowerAnalysis(ArrayList<AnalysisParameter> analysisParameters) {
		super(NAME, analysisParameters, UNITS, LOG_FILE_NAME);
	}


	/**
	 * The threshold lines are the thresholds' effective values. A new list replaces the old one, so
	 * a plot painting the old one is not disturbed.
	 */
	@Override
	protected void updateThresholdLines() {
		// Index 0 is the lower threshold and index 1 the upper.
		_thresholdLinesList = new ArrayList<>(Arrays.asList(getEffectiveValue(LOWER_THRESHOLD),
				getEffectiveValue(UPPER_THRESHOLD)));
	}


	@Override
	public synchronized AnalysisResult execute(Trace trace, DecimatorModel decimatorModel, Date date) {
		// The thresholds are read once, so the check and the lines refreshed below use the same
		// values.
		double lowerThreshold = getEffectiveValue(LOWER_THRESHOLD);
		double upperThreshold = getEffectiveValue(UPPER_THRESHOLD);
		// The lines are refreshed on every run, so a changed threshold shows on the plot after the
		// next run.
		updateThresholdLines();

		// The whole trace is used, from its start to its stop frequency at its own RBW.
		Double value = trace.computeBandPower(trace.getStartFrequencyCopy(), trace.getStopFrequencyCopy(),
				trace.getRbwCopy()).getValue();

		// Both bounds are inclusive, so exactly -60.0 passes. A NaN value fails, and if lower is
		// above upper every value fails.
		AnalysisStatus status = ((value >= lowerThreshold) && (value <= upperThreshold))
				? AnalysisStatus.PASS : AnalysisStatus.FAIL;

		return addResult(date, value, status);
	}


	@Override
	public String getSimpleTextEmailReport() {
		// Both thresholds are listed in the report, lower first.
		return getSimpleTextEmailReport(LOWER_THRESHOLD, UPPER_THRESHOLD);
	}


	@Override
	public String getHtmlEmailReport() {
		return getHtmlEmailReport(LOWER_THRESHOLD, UPPER_THRESHOLD);
	}

}
