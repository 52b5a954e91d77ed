package com.pellevex.decimator.view.carriermonitor;

import java.util.Date;

/**
 * Callbacks invoked when a new date is selected in an
 * AnalysisHistoricalPlotPanel.
 * 
 */
public interface SelectedDateInterface {

  /**
   * Sets the current date on the chart
   * 
   * @param selectedDate
   *            The date in question on the plot.
   */
  public void setSelectedDate(Date selectedDate);

  /**
   * Set whether the selected date is being replayed through time.
   * 
   * @param isPlaying
   *            True while the selected date is being replayed.
   */
  public void setIsPlaying(boolean isPlaying);
}
