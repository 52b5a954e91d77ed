package com.pellevex.decimator.model.carriermonitor.measurement.analysis;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.carriermonitor.AnalysisHistoricalPlotPanel;
import com.pellevex.decimator.view.carriermonitor.AnalysisTimeScalePanel;
import com.pellevex.decimator.view.carriermonitor.AnalysisTitleLabel;
import com.pellevex.decimator.view.carriermonitor.AnalysisVerticalScalePanel;
import com.pellevex.decimator.view.carriermonitor.ResultPanel;
import com.pellevex.decimator.view.carriermonitor.cards.AnalysisInputPanel;

import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

public abstract class Analysis {

	protected final ArrayList<AnalysisParameter> _analysisParameterList;
	
	protected AnalysisResult _result = new AnalysisResult();
	
	protected ArrayList<Double> _thresholdLinesList = new ArrayList<>();
	
	protected String _name;
	
	/**
	 * The units of the analysis's values, shown with them in the summaries and the reports.
	 */
	private String _units;

	/**
	 * The results file in the measurement's day folder: one "date,value,status" line per result.
	 */
	private String _logFileName;

	private static final String LOG_DATE_FORMAT = "yyyy_MM_dd_HH_mm_ss_SSS";

	private static final long ONE_DAY_MS = 86400000L;

	/**
	 * The status of each historical value, pruned along with the result's history.
	 */
	private final TreeMap<Date, AnalysisStatus> _statusMap = new TreeMap<>();

	/**
	 * Named after the concrete analysis class, so each analysis logs under its own name.
	 */
	private final Logger _logger = DecimatorLogger.getLogger(getClass().getName());
	

	/**
	 * The parameter list is kept by reference, not copied, so later changes through
	 * setAnalysisParameters or the caller's list are shared.
	 */
	public Analysis(String name, ArrayList<AnalysisParameter> analysisParameters) {

		_name = name;
		
		_analysisParameterList = analysisParameters;
	}


	/**
	 * For an analysis whose values carry the given units and whose results are logged to the named
	 * file in the measurement's day folder.
	 */
	protected Analysis(String name, ArrayList<AnalysisParameter> analysisParameters, String units,
			String logFileName) {
		this(name, analysisParameters);

		_units = units;
		_logFileName = logFileName;
	}
	
	
	public String getName() {
		return _name;
	}
	

	public AnalysisResult getAnalysisResult() {
		return _result;
	}
	
	
	/*
	 * Convenience method (i.e. getAnalysisResult().getAnalysisStatus()).  
	 */
	public AnalysisStatus getAnalysisStatus() {
		return _result.getAnalysisStatus();
	}
	
	
	public abstract AnalysisResult execute(Trace trace, DecimatorModel decimatorModel, Date date);


	/**
	 * For execute, under the analysis's lock: adds the value and its status to the history, makes
	 * the status the current one and prunes the history.
	 */
	protected synchronized AnalysisResult addResult(Date date, Double value, AnalysisStatus status) {
		_result.addData(date, value);
		_result.setAnalysisStatus(status);
		_result.pruneOldData();

		_statusMap.put(date, status);
		_statusMap.headMap(_result.getFirstDate()).clear();

		return _result;
	}


	/**
	 * Sets the threshold lines from the parameters' effective values.
	 */
	protected abstract void updateThresholdLines();


	/**
	 * The parameter's override, or its default when it uses the default.
	 */
	protected double getEffectiveValue(String parameterName) {
		AnalysisParameter analysisParameter = getAnalysisParameter(parameterName);

		Object value = analysisParameter.isUseDefault()
				? AnalysisParameter.getDefaultValue(_name, parameterName) : analysisParameter.getValue();

		return (Double) value;
	}
	
	
	/**
	 * Appends the latest value and status to the results file in the measurement's day folder.
	 */
	public void logResult(DecimatorModel decimatorModel, File measurementFile, Date dateOfResult) {
		measurementFile.mkdirs();

		try (FileWriter writer = new FileWriter(new File(measurementFile, _logFileName), true)) {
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
	public void readResult(DecimatorModel decimatorModel, File measurementFile, Date timedateOfResult, ArrayList<Component> componentsReadList) {
		HashMap<Date, Object> valueMap = new HashMap<>();
		File file = new File(measurementFile, _logFileName);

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
	
	
	public ArrayList<AnalysisParameter> getAnalysisParameters() {
		return _analysisParameterList;
	}
	
	public ArrayList<Double> getThresholdLines() {
		return _thresholdLinesList;
	}
	
	
	/**
	 * Refills the existing list in place rather than replacing it, since the field is final and
	 * other holders may share it.
	 */
	public void setAnalysisParameters(ArrayList<AnalysisParameter> analysisParameters) {
		_analysisParameterList.clear();
		for (AnalysisParameter analysisParameter : analysisParameters) {
			_analysisParameterList.add(analysisParameter);
		}
	} 
	
	
	/**
	 * Scans the whole list, so if two parameters share a name the last one wins; returns null when
	 * none matches.
	 */
	public AnalysisParameter getAnalysisParameter(String parameterName) {
		AnalysisParameter rval = null;

		for (AnalysisParameter analysisParameter : _analysisParameterList) {
			if (analysisParameter.getParameterName().equals(parameterName)) {
				rval = analysisParameter;
			}
		}

		return rval;
	}
	
	
	public AnalysisInputPanel getAnalysisInputPanel(DecimatorModel decimatorModel,
													Measurement measurement) {

		return AnalysisInputPanel.build(this, measurement);
	}
	
	
	/**
	 * With no history and no threshold lines, min stays +infinity and max -infinity, and the
	 * padding arithmetic then yields NaN bounds.
	 */
	public MinMaxValues computeMinMaxValues() {
		TreeMap<Date, Object> historicalDateMap = _result.getHistoricalDateMap();
		
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;

		// Determine the abs min and max values of the historical data set.
		for (Map.Entry<Date, Object> entry : historicalDateMap.entrySet()) {
			// Assumes every historical value is a Double; any other type throws ClassCastException
			// here.
			Double value = (Double) entry.getValue();

			min = Math.min(min, value);
			max = Math.max(max, value);
		}

		// Now also consider the min and max out of the threshold lines.
		ArrayList<Double> thresholdLinesList = getThresholdLines();
		for (Double value : thresholdLinesList) {
			min = Math.min(min, value);
			max = Math.max(max, value);
		}

		// Compute the y-axis padding (use 5% of the min/max range).
		double yAxisPadding = .05 * (max - min);
		
		// Add the y-axis padding to make things look nice on the plot.
		min -= yAxisPadding;
		// Example: data spanning 10 to 30 gives padding 1, so the bounds become 9 and 31. A single
		// value gives zero range and no padding.
		max += yAxisPadding;
		
		MinMaxValues minMaxValues = new MinMaxValues(min, max);
		
		return minMaxValues;
	}
	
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
	
	
	public abstract String getSimpleTextEmailReport();


	/**
	 * The name, the latest value and the status, then an indented line for each of the named
	 * parameters with its effective value.
	 */
	protected String getSimpleTextEmailReport(String... parameterNames) {
		String report = _name + ": " + getSummaryValue() + " (" + getAnalysisStatus() + ")\n";
		for (String parameterName : parameterNames) {
			report += "   " + parameterName + ": " + getEffectiveValue(parameterName) + " " + _units + "\n";
		}

		return report;
	}
	

	public abstract String getHtmlEmailReport();


	/**
	 * One paragraph: the name, the latest value and the status in the status's color, then a line
	 * for each of the named parameters with its effective value.
	 */
	protected String getHtmlEmailReport(String... parameterNames) {
		String report = "<p><b>" + _name + "</b>: " + getSummaryValue()
				+ " (<font color=\"" + String.format("#%06x", getAnalysisStatus().getColor().getRGB() & 0xFFFFFF) + "\">"
				+ getAnalysisStatus() + "</font>)";
		for (String parameterName : parameterNames) {
			report += "<br>" + parameterName + ": " + getEffectiveValue(parameterName) + " " + _units;
		}

		return report + "</p>";
	}

	
	/**
	 * The latest value with its units, or an empty string before the first result.
	 */
	public String getSummaryValue() {
		return format(_result.getLastValue());
	}

	
	/**
	 * The value of the latest result at or before the date, or an empty string when there is none.
	 */
	public String getSummaryValue(Date date) {
		Map.Entry<Date, Object> entry = _result.getHistoricalDateMap().floorEntry(date);

		return format((entry != null) ? entry.getValue() : null);
	}


	private String format(Object value) {
		return (value != null) ? String.format("%.2f %s", (Double) value, _units) : "";
	}
	
	
	/**
	 * The status of the latest result at or before the date, UNKNOWN when there is none.
	 */
	public synchronized AnalysisStatus getAnalysisStatus(Date date) {
		Map.Entry<Date, AnalysisStatus> entry = _statusMap.floorEntry(date);

		return (entry != null) ? entry.getValue() : AnalysisStatus.UNKNOWN;
	}

}
