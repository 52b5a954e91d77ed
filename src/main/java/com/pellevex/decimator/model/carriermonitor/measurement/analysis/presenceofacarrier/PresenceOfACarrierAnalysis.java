package com.pellevex.decimator.model.carriermonitor.measurement.analysis.presenceofacarrier;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameterType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisResult;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceSearcher;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.carriermonitor.AnalysisHistoricalPlotPanel;
import com.pellevex.decimator.view.carriermonitor.AnalysisTimeScalePanel;
import com.pellevex.decimator.view.carriermonitor.AnalysisTitleLabel;
import com.pellevex.decimator.view.carriermonitor.AnalysisVerticalScalePanel;
import com.pellevex.decimator.view.carriermonitor.ResultPanel;

import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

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

	private static final String LOG_DATE_FORMAT = "yyyy_MM_dd_HH_mm_ss_SSS";

	private static final long ONE_DAY_MS = 86400000L;

	/**
	 * The status of each historical value, pruned along with the result's history.
	 */
	private final TreeMap<Date, AnalysisStatus> _statusMap = new TreeMap<>();

	private static Logger _logger = DecimatorLogger.getLogger(PresenceOfACarrierAnalysis.class.getName());


	/**
	 * Registers the default parameters; every parameter starts on its default.
	 */
	public PresenceOfACarrierAnalysis() {
		this(new ArrayList<AnalysisParameter>());

		_analysisParameterList.add(new AnalysisParameter(NAME, THRESHOLD, true, 0.0, DEFAULT_THRESHOLD,
				AnalysisParameterType.DOUBLE, UNITS));
	}


	public PresenceOfACarrierAnalysis(ArrayList<AnalysisParameter> analysisParameters) {
		super(NAME, analysisParameters);
	}


	/**
	 * The parameter's override, or its default when it uses the default.
	 */
	private double getEffectiveValue(String parameterName) {
		AnalysisParameter analysisParameter = getAnalysisParameter(parameterName);

		Object value = analysisParameter.isUseDefault()
				? AnalysisParameter.getDefaultValue(NAME, parameterName) : analysisParameter.getValue();

		return (Double) value;
	}


	/**
	 * The threshold line is the threshold's effective value. A new list replaces the old one, so a
	 * plot painting the old one is not disturbed.
	 */
	private void updateThresholdLines() {
		_thresholdLinesList = new ArrayList<>(Arrays.asList(getEffectiveValue(THRESHOLD)));
	}


	@Override
	public synchronized AnalysisResult execute(Trace trace, DecimatorModel decimatorModel, Date date) {
		double threshold = getEffectiveValue(THRESHOLD);
		updateThresholdLines();

		Double value = TraceSearcher.peakSearch(trace).getPower().getValue()
				- TraceSearcher.getMinimumPower(trace).getValue();

		AnalysisStatus status = (value >= threshold) ? AnalysisStatus.PASS : AnalysisStatus.FAIL;

		_result.addData(date, value);
		_result.setAnalysisStatus(status);
		_result.pruneOldData();

		_statusMap.put(date, status);
		_statusMap.headMap(_result.getFirstDate()).clear();

		return _result;
	}


	/**
	 * Appends the latest value and status to the results file in the measurement's day folder.
	 */
	@Override
	public void logResult(DecimatorModel decimatorModel, File measurementFile, Date dateOfResult) {
		measurementFile.mkdirs();

		try (FileWriter writer = new FileWriter(new File(measurementFile, LOG_FILE_NAME), true)) {
			writer.write(new SimpleDateFormat(LOG_DATE_FORMAT).format(dateOfResult) + "," + _result.getLastValue()
					+ "," + _result.getAnalysisStatus() + System.lineSeparator());
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}


	/**
	 * Adds the results logged in the measurement's day folder to the history, keeps as many days
	 * as the history now spans (up to AnalysisResult.MAX_NUM_DAYS_BUFFER) and repaints the given
	 * components.
	 */
	@Override
	public void readResult(DecimatorModel decimatorModel, File measurementFile, Date timedateOfResult,
			ArrayList<Component> componentsReadList) {
		HashMap<Date, Object> valueMap = new HashMap<>();
		File file = new File(measurementFile, LOG_FILE_NAME);

		if (file.isFile()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				SimpleDateFormat format = new SimpleDateFormat(LOG_DATE_FORMAT);
				String line;
				while ((line = reader.readLine()) != null) {
					String[] tokens = line.split(",");
					Date date = format.parse(tokens[0]);
					valueMap.put(date, Double.valueOf(tokens[1]));
					synchronized (this) {
						_statusMap.put(date, AnalysisStatus.convert(tokens[2]));
					}
				}
			} catch (Exception e) {
				_logger.log(Level.SEVERE, "Error reading " + file.getAbsolutePath(), e);
			}
		}

		_result.addData(valueMap);

		Date firstDate = _result.getFirstDate();
		if (firstDate != null) {
			long numDays = ((_result.getLastDate().getTime() - firstDate.getTime()) / ONE_DAY_MS) + 1;
			_result.setNumDaysBuffer((int) Math.min(numDays, AnalysisResult.MAX_NUM_DAYS_BUFFER));
		}

		for (Component component : componentsReadList) {
			component.repaint();
		}
	}


	@Override
	public ResultPanel getAnalysisResultPanel(Color backgroundColor, JLabel statusLabel) {
		updateThresholdLines();

		ResultPanel resultPanel = new ResultPanel(new AnalysisTitleLabel(this),
				new AnalysisHistoricalPlotPanel(this, statusLabel),
				new AnalysisTimeScalePanel(this),
				new AnalysisVerticalScalePanel(this));
		resultPanel.setBackground(backgroundColor);
		resultPanel.getAnalysisHistoricalPlotPanel().setOpaque(false);

		return resultPanel;
	}


	@Override
	public String getSimpleTextEmailReport() {
		return NAME + ": " + getSummaryValue() + " (" + getAnalysisStatus() + ")\n"
				+ "   " + THRESHOLD + ": " + getEffectiveValue(THRESHOLD) + " " + UNITS + "\n";
	}


	@Override
	public String getHtmlEmailReport() {
		return "<p><b>" + NAME + "</b>: " + getSummaryValue()
				+ " (<font color=\"" + String.format("#%06x", getAnalysisStatus().getColor().getRGB() & 0xFFFFFF) + "\">"
				+ getAnalysisStatus() + "</font>)<br>"
				+ THRESHOLD + ": " + getEffectiveValue(THRESHOLD) + " " + UNITS + "</p>";
	}


	/**
	 * The latest value with its units, or an empty string before the first result.
	 */
	@Override
	public String getSummaryValue() {
		return format(_result.getLastValue());
	}


	/**
	 * The value of the latest result at or before the date, or an empty string when there is none.
	 */
	@Override
	public String getSummaryValue(Date date) {
		Map.Entry<Date, Object> entry = _result.getHistoricalDateMap().floorEntry(date);

		return format((entry != null) ? entry.getValue() : null);
	}


	private static String format(Object value) {
		return (value != null) ? String.format("%.2f %s", (Double) value, UNITS) : "";
	}


	/**
	 * The status of the latest result at or before the date, UNKNOWN when there is none.
	 */
	@Override
	public synchronized AnalysisStatus getAnalysisStatus(Date date) {
		Map.Entry<Date, AnalysisStatus> entry = _statusMap.floorEntry(date);

		return (entry != null) ? entry.getValue() : AnalysisStatus.UNKNOWN;
	}

}
