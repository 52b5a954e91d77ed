package com.pellevex.decimator.model.carriermonitor.measurement.analysis;

import java.util.HashMap;

public class AnalysisParameter {
	
	
	private String _analysisName;
	private String _parameterName;
	
	private boolean _useDefault;
	private Object _value;
	

	/**
	 * These static tables are shared by every instance and keyed first by analysis name, then by
	 * parameter name.
	 */
	private static HashMap<String, HashMap<String, Object>> _defaultValueMap 
											= new HashMap<String, HashMap<String, Object>>();

	private static HashMap<String, HashMap<String, AnalysisParameterType>> _analysisParameterTypeMap
										= new HashMap<String, HashMap<String, AnalysisParameterType>>();

	private static HashMap<String, HashMap<String, String>> _unitsMap = new HashMap<String, HashMap<String, String>>();	
	
	
	public AnalysisParameter(String analysisName, String parameterName, boolean useDefault, Object value, 
							 Object defaultValue, AnalysisParameterType type, String units) {
		_analysisName = analysisName;
		_parameterName = parameterName;
		_useDefault = useDefault;
		_value = value;
		
		// The first registered default for an analysis/parameter pair is kept; later constructors
		// never overwrite it, unlike the type and units, which the last caller sets.
		if (AnalysisParameter.getDefaultValue(analysisName, parameterName) == null) {
			AnalysisParameter.setDefaultValue(analysisName, parameterName, defaultValue);
		}
		
		AnalysisParameter.setAnalysisParameterType(analysisName, parameterName, type);
		
		AnalysisParameter.setUnits(analysisName, parameterName, units);
	}
	
	
	public String getAnalysisName() {
		return _analysisName;
	}

	
	public String getParameterName() {
		return _parameterName;
	}

	/*
	 * If true, then getDefaultValue(...) should be used instead of getValue().
	 */
	public boolean isUseDefault() {
		return _useDefault;
	}

	
	public Object getValue() {
		return _value;
	}
	
	
	/*
	 * The following set of static methods manage the default parameter values.  
	 * The nested _defaultValueMap is static and will therefore contain a table 
	 * of the default values for all analysis types and parameters.
	 */
	public static void setDefaultValue(String analysisName, String parameterName, Object defaultValue) {
		HashMap<String, Object> defaultValueMap = _defaultValueMap.get(analysisName);
		
		if (defaultValueMap == null) {
			defaultValueMap = new HashMap<String, Object>();
			_defaultValueMap.put(analysisName, defaultValueMap);
		}
		
		defaultValueMap.put(parameterName, defaultValue);
	}
	
	
	/**
	 * Returns null both when no default exists and when the stored default is null.
	 */
	public static Object getDefaultValue(String analysisName, String parameterName) {
		Object rval = null;
		
		HashMap<String, Object> defaultValueMap = _defaultValueMap.get(analysisName);

		if (defaultValueMap != null) {
			rval = defaultValueMap.get(parameterName);
		}

		return rval;
	}

	
	/**
	 * Clears only the defaults; the type and units tables keep their entries.
	 */
	public static void clearDefaultValues() {
		_defaultValueMap.clear();
	}
	

	/*
	 * The following set of static methods manage the analysis parameter types.  
	 * The nested _analysisParameterTypeMap is static and will therefore contain a table 
	 * of the parameter types for all analysis types and parameters.
	 */
	public static void setAnalysisParameterType(String analysisName, String parameterName, AnalysisParameterType parameterType) {
		HashMap<String, AnalysisParameterType> analysisParameterTypeMap = _analysisParameterTypeMap.get(analysisName);
		
		if (analysisParameterTypeMap == null) {
			analysisParameterTypeMap = new HashMap<String, AnalysisParameterType>();
			_analysisParameterTypeMap.put(analysisName, analysisParameterTypeMap);
		}
		
		analysisParameterTypeMap.put(parameterName, parameterType);
	}
	
	
	public static AnalysisParameterType getAnalysisParameterType(String analysisName, String parameterName) {
		AnalysisParameterType rval = null;
		
		HashMap<String, AnalysisParameterType> analysisParameterTypeMap = _analysisParameterTypeMap.get(analysisName);

		if (analysisParameterTypeMap != null) {
			rval = analysisParameterTypeMap.get(parameterName);
		}

		return rval;
	}
	
	
	/*
	 * The following set of static methods manage the units associated with each parameter.  
	 * The nested _unitsMap is static and will therefore contain a table  
	 * of the units for all analysis types and parameters.
	 */
	public static void setUnits(String analysisName, String parameterName, String units) {
		HashMap<String, String> unitsMap = _unitsMap.get(analysisName);
		
		if (unitsMap == null) {
			unitsMap = new HashMap<String, String>();
			_unitsMap.put(analysisName, unitsMap);
		}
		
		unitsMap.put(parameterName, units);
	}
	
	
	public static String getUnits(String analysisName, String parameterName) {
		String rval = null;
		
		HashMap<String, String> unitsMap = _unitsMap.get(analysisName);

		if (unitsMap != null) {
			rval = unitsMap.get(parameterName);
		}

		return rval;
	}

}
