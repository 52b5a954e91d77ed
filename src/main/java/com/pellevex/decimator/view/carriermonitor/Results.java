package com.pellevex.decimator.view.carriermonitor;

/**
 * Groups together the components that make up a single analysis result
 * 
 */
public interface Results {
    /**
     * @return The analysis title AnalysisTitleLabel component
     */
    public AnalysisTitleLabel getAnalysisTitleLabel();
    
    /**
     * @return The analysis plot panel component
     */
    public AnalysisHistoricalPlotPanel getAnalysisHistoricalPlotPanel();

    /**
     * @return The analysis time scale panel component
     */
    public AnalysisTimeScalePanel getAnalysisTimeScalePanel();
    
    /**
     * @return The analysis vertical scale panel component
     */
    public AnalysisVerticalScalePanel getAnalysisVerticalScalePanel();
}
