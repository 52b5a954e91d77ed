package com.pellevex.decimator.model.carriermonitor.measurement.analysis.presenceofacarrier;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameterType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisResult;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceSearcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * How far the trace's peak stands above its noise floor (its lowest point) within the
 * measurement's carrier bandwidth. A carrier is present, and the analysis passes, while that is
 * at least the threshold.
 */
public class PresenceOfACarrierAnalysis extends Analysis {

	public static final String NAME = "Presence of a Carrier";

	public static final String THRESHOLD = "Threshold";

	private static final String UNITS = "dB";

	private static final Double DEFAULT_THRESHOLD = 10.0;

	/**
	 * The results file in the measurement's day folder: one "date,value,status" line per result.
	 */
	private static final String LOG_FILE_NAME = "presenceofacarrier.csv";


	/**
	 * Registers the default parameters; every parameter starts on its default.
	 */
	public PresenceOfACarrierAnalysis() {
		// Starts from an empty list, so the threshold added below is the only parameter.
		this(new ArrayList<AnalysisParameter>());

		_analysisParameterList.add(new AnalysisParameter(NAME, THRESHOLD, true, 0.0, DEFAULT_THRESHOLD,
				AnalysisParameterType.DOUBLE, UNITS));
	}


	/**
	 * Uses the given list as it stands; no default parameter is added here.
	 */
	public PresenceOfACarrierAnalysis(ArrayList<AnalysisParameter> analysisParameters) {
		super(NAME, analysisParameters, UNITS, LOG_FILE_NAME);
	}


	/**
	 * The threshold line is the threshold's effective value. A new list replaces the old one, so a
	 * plot painting the old one is not disturbed.
	 */
	@Override
	protected void updateThresholdLines() {
		_thresholdLinesList = new ArrayList<>(Arrays.asList(getEffectiveValue(THRESHOLD)));
	}


	/**
	 * Synchronized so the threshold read, the threshold line update and the stored result all
	 * belong to one run.
	 */
	@Override
	public synchronized AnalysisResult execute(Trace trace, DecimatorModel decimatorModel, Date date) {
		double threshold = getEffectiveValue(THRESHOLD);
		updateThresholdLines();

		// Peak power minus the trace's minimum, in dB. Example: a peak of -40 and a minimum of -62
		// give 22, which passes the default threshold of 10.
		Double value = TraceSearcher.peakSearch(trace).getPower().getValue()
				- TraceSearcher.getMinimumPower(trace).getValue();

		// A value exactly equal to the threshold passes.
		AnalysisStatus status = (value >= threshold) ? AnalysisStatus.PASS : AnalysisStatus.FAIL;

		return addResult(date, value, status);
	}


	@Override
	public String getSimpleTextEmailReport() {
		// The reports include the threshold parameter.
		return getSimpleTextEmailReport(THRESHOLD);
	}


	@Override
	public String getHtmlEmailReport() {
		return getHtmlEmailReport(THRESHOLD);
	}

}
