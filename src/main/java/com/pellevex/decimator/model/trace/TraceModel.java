/*
 * Owns the active, cross-polarization, overview, minimum and maximum trace models plus a list of
 * memory trace models. The constructor builds the sub-models, passing the marker model only to the
 * cross-pol one, then fills the memory list through load. clear resets every sub-model and
 * rebuilds the memory list, but keeps the existing memory trace objects so references held
 * elsewhere stay valid.
 */
package com.pellevex.decimator.model.trace;

import com.pellevex.decimator.model.marker.MarkerModel;
import com.pellevex.decimator.util.DecimatorLogger;

import java.awt.Color;
import java.util.ArrayList;
import java.util.logging.Logger;

public class TraceModel {
  private ActiveTraceModel _activeTraceModel = new ActiveTraceModel();

  private CrossPolTraceModel _crossPolTraceModel = null;

  private OverviewTraceModel _overviewTraceModel = null;

  private MinTraceModel _minTraceModel = new MinTraceModel();

  private MaxTraceModel _maxTraceModel = new MaxTraceModel();

  private ArrayList<TraceMemoryModel> _traceMemoryModelList = new ArrayList<TraceMemoryModel>();
  
  protected static Logger _logger = DecimatorLogger.getLogger(TraceModel.class.getName());

  public TraceModel(int memoryTraceCount, MarkerModel markerModel) {
    super();

    _crossPolTraceModel = new CrossPolTraceModel(markerModel);

    _overviewTraceModel = new OverviewTraceModel();
    
    load(memoryTraceCount);
  }

  public void clear() {
    // The old entries are copied out before the list is emptied; load only appends, so without the
    // clear the defaults would land after the old entries.
    ArrayList<TraceMemoryModel> traces = new ArrayList<TraceMemoryModel>(_traceMemoryModelList);
    _traceMemoryModelList.clear();

    _activeTraceModel.clear();
    
    _crossPolTraceModel.clear();

    _overviewTraceModel.clear();

    _minTraceModel.clear();

    _maxTraceModel.clear();

    // The rebuilt list always ends with four entries whatever count the constructor used; if six
    // were built originally, the last two are dropped.
    int memoryTraceCount = 4;

    load(memoryTraceCount);

    // The defaults go back into the memory trace objects the menu editors hold, so they stay live.
    for (int i = 0; i < traces.size() && i < _traceMemoryModelList.size(); i++) {
      // Each old object at an index below both sizes takes every field of the fresh default,
      // ending with that index's default color and a null trace and settings.
      TraceMemoryModel trace = traces.get(i);
      TraceMemoryModel defaults = _traceMemoryModelList.get(i);
      trace.setTrace(defaults.getTrace());
      trace.setColor(defaults.getColor());
      trace.setThickness(defaults.getThickness());
      trace.setVisible(defaults.getVisible());
      trace.setSettings(defaults.getSettings());
      trace.setFrequencyRendering(defaults.getFrequencyRendering());
      trace.setAmplitudeRendering(defaults.getAmplitudeRendering());
      _traceMemoryModelList.set(i, trace);
    }
  }

  private void load(int memoryTraceCount) {
    for (int i = 0; i < memoryTraceCount; i++) {
      TraceMemoryModel traceMemoryModel = new TraceMemoryModel();

      // Indexes 0 to 3 get red, yellow, blue and magenta; any higher index logs a severe message
      // and falls back to cyan.
      switch( i ) {
        case 0 :
          traceMemoryModel.setColor(Color.RED);
          break;
        case 1 :
          traceMemoryModel.setColor(Color.YELLOW);
          break;
        case 2 :
          traceMemoryModel.setColor(Color.BLUE);
          break;
        case 3 :
          traceMemoryModel.setColor(Color.MAGENTA);
          break;
        default :
          _logger.severe( "You forgot to set the default color of your memory trace!" );
          traceMemoryModel.setColor(Color.CYAN);
          break;
      }

      _traceMemoryModelList.add(traceMemoryModel);
    }
  }

  public ActiveTraceModel getActiveTraceModel() {
    return _activeTraceModel;
  }
  
  public CrossPolTraceModel getCrossPolTraceModel(){
    return _crossPolTraceModel;
  }

  public OverviewTraceModel getOverviewTraceModel() {
    return _overviewTraceModel;
  }

  public MinTraceModel getMinTraceModel() {
    return _minTraceModel;
  }

  public MaxTraceModel getMaxTraceModel() {
    return _maxTraceModel;
  }

  /**
   * Returns null rather than throwing when the index is outside the list, e.g. index 4 after
   * clear.
   */
  public TraceMemoryModel getTraceMemoryModel(int index) {
    TraceMemoryModel traceMemoryModel = null;

    if (index >= 0 && index < _traceMemoryModelList.size()) {
      traceMemoryModel = _traceMemoryModelList.get(index);
    }

    return traceMemoryModel;
  }
}
