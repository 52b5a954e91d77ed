package com.pellevex.decimator.model.carriermonitor.measurement.analysis;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.view.carriermonitor.ResultPanel;
import com.pellevex.decimator.view.carriermonitor.cards.AnalysisInputPanel;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;

public abstract class Analysis {

	protected final ArrayList<AnalysisParameter> _analysisParameterList;
	
	protected AnalysisResult _result = new AnalysisResult();
	
	protected ArrayList<Double> _thresholdLinesList = new ArrayList<>();
	
	protected String _name;
	

	/**
	 * The parameter list is kept by reference, not copied, so later changes through
	 * setAnalysisParameters or the caller's list are shared.
	 */
	public Analysis(String name, ArrayList<AnalysisParameter> analysisParameters) {

		_name = name;
		
		_analysisParameterList = analysisParameters;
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
	
	
	public abstract void logResult(DecimatorModel decimatorModel, File measurementFile, Date dateOfResult);
	
	
	public abstract void readResult(DecimatorModel decimatorModel, File measurementFile, Date timedateOfResult, ArrayList<Component> componentsReadList);
	
	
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
	
	public abstract ResultPanel getAnalysisResultPanel(Color backgroundColor, JLabel statusLabel);
	
	
	public abstract String getSimpleTextEmailReport();
	

	public abstract String getHtmlEmailReport();

	
	public abstract String getSummaryValue();

	
	public abstract String getSummaryValue(Date date);
	
	
	public abstract AnalysisStatus getAnalysisStatus(Date date);

}
