/*
 * Holds one analysis's current status and a date-ordered history of its values, trimmed to a span
 * of days counted back from the newest entry rather than from the clock. Analysis.addResult adds a
 * value, sets the status and then prunes, while Analysis.readResult merges logged values and
 * widens the span. The history methods synchronize on the instance, but the status and the span
 * are read and set without locking.
 */
package com.pellevex.decimator.model.carriermonitor.measurement.analysis;

import com.pellevex.decimator.util.DecimatorLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

public class AnalysisResult {

	private AnalysisStatus _analysisStatus = AnalysisStatus.UNKNOWN;

	private TreeMap<Date, Object> _historicalDataMap = new TreeMap<>();

	private static long ONE_DAY_TIME_BUFFER_MS = 86400000;	// 86,400,000 ms in one day
	
	public static int DEFAULT_NUM_DAYS_BUFFER = 1;
	public static int MAX_NUM_DAYS_BUFFER = 7;
	/**
	 * Number of days of history that pruneOldData keeps; Analysis.readResult sets it to the span
	 * of the logged history, capped at MAX_NUM_DAYS_BUFFER.
	 */
	private int _numDaysBuffer = DEFAULT_NUM_DAYS_BUFFER;
	
	private static Logger _logger = DecimatorLogger.getLogger(AnalysisResult.class.getName());

	
	public void setNumDaysBuffer(int numDaysBuffer) {
		_numDaysBuffer = numDaysBuffer;
	}
	
	
	public void setAnalysisStatus(AnalysisStatus analysisResult) {
		_analysisStatus = analysisResult;
	}
	
	public AnalysisStatus getAnalysisStatus() {
		return _analysisStatus;
	}

	
	public synchronized Date getFirstDate() {
		Date rval = null;
		
		Map.Entry<Date, Object> firstEntry = _historicalDataMap.firstEntry();
		
		if (firstEntry != null) {
			rval = firstEntry.getKey();
		}

		return rval;
	}

	
	public synchronized Object getFirstValue() {
		Object rval = null;
		
		Map.Entry<Date, Object> firstEntry = _historicalDataMap.firstEntry();
		
		if (firstEntry != null) {
			rval = firstEntry.getValue();
		}

		return rval;
	}

	
	public synchronized Date getLastDate() {
		Date rval = null;
		
		Map.Entry<Date, Object> lastEntry = _historicalDataMap.lastEntry();
		
		if (lastEntry != null) {
			rval = lastEntry.getKey();
		}

		return rval;
	}

	
	public synchronized Object getLastValue() {
		Object rval = null;
		
		Map.Entry<Date, Object> lastEntry = _historicalDataMap.lastEntry();
		
		if (lastEntry != null) {
			rval = lastEntry.getValue();
		}

		return rval;
	}
	
	
	/**
	 * Returns a copy, so callers can iterate over it or look up dates while new values are being
	 * added.
	 */
	public synchronized TreeMap<Date, Object> getHistoricalDateMap() {
		return new TreeMap<Date, Object>(_historicalDataMap);
	}

	public synchronized void addData(Date date, Object data) {
		_historicalDataMap.put(date, data);
	}
	
	
	public synchronized void addData(HashMap<Date, Object> map) {
		_historicalDataMap.putAll(map);
	}
	
	
	/*
	 * Remove all history data older than _numDaysBuffer days from the most recent entry.
	 * It does not use current system date/time.
	 */
	public synchronized void pruneOldData() {

		Date lastDate = getLastDate();
		Date firstDate = getFirstDate();
		
		// Needs a non-empty history, since both dates are null otherwise. The int day count is
		// multiplied by a long, so the product is computed as a long. With one day kept and
		// entries at 0 h, 12 h and 25 h, the 0 h entry goes (25 h is more than 24 h) and the 12 h
		// entry stays (13 h).
		while ((lastDate.getTime() - firstDate.getTime()) > (_numDaysBuffer * ONE_DAY_TIME_BUFFER_MS)) {

			_historicalDataMap.remove(firstDate);
			
			firstDate = getFirstDate();

		}
	}
	
	@Override
	public String toString() {
		return _analysisStatus + " [ " + getLastValue().toString() + "]";
	}
	
	
}
