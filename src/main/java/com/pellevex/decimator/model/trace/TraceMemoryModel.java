/*
 * Adds to the trace drawing settings the Settings recorded for a stored trace and how its
 * frequency and amplitude axes are rendered.
 */
package com.pellevex.decimator.model.trace;

import com.pellevex.decimator.model.settings.Settings;

public class TraceMemoryModel extends TraceCfg {

  /**
   * Null until setSettings is called; TraceModel.clear copies this from a freshly built default,
   * so it returns to null there.
   */
  private Settings _settings = null;

  private FrequencyRendering _frequencyRendering = FrequencyRendering.ABSOLUTE;

  private AmplitudeRendering _amplitudeRendering = AmplitudeRendering.TO_SCALE;

  public Settings getSettings() {
    return _settings;
  }

  public void setSettings(Settings settings) {
    _settings = settings;
  }

  public FrequencyRendering getFrequencyRendering() {
    return _frequencyRendering;
  }

  public void setFrequencyRendering(FrequencyRendering frequencyRendering) {
    _frequencyRendering = frequencyRendering;
  }

  public AmplitudeRendering getAmplitudeRendering() {
    return _amplitudeRendering;
  }

  public void setAmplitudeRendering(AmplitudeRendering amplitudeRendering) {
    _amplitudeRendering = amplitudeRendering;
  }
}
