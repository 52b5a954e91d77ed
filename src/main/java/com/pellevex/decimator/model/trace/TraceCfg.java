/*
 * Holds one trace together with how it is drawn: its color, line thickness and visibility. The
 * trace and color start as null until set, thickness starts at TWO and visibility at SHOW, and
 * each setter simply replaces the stored reference or value.
 */
package com.pellevex.decimator.model.trace;

import com.pellevex.decimator.model.ColorCfg;

import java.awt.Color;

public class TraceCfg implements ColorCfg {
  private Trace _trace = null;

  private Color _color = null;
  
  private TraceThickness _thickness = TraceThickness.TWO;

  private TraceVisibility _visible = TraceVisibility.SHOW;

  public Trace getTrace() {
    return _trace;
  }

  public void setTrace(Trace trace) {
    _trace = trace;
  }

  @Override
  public Color getColor() {
    return _color;
  }

  @Override
  public void setColor(Color color) {
    _color = color;
  }

  public TraceThickness getThickness() {
    return _thickness;
  }

  public void setThickness(TraceThickness thickness) {
    _thickness = thickness;
  }

  public TraceVisibility getVisible() {
    return _visible;
  }

  public void setVisible(TraceVisibility visible) {
    _visible = visible;
  }
}
