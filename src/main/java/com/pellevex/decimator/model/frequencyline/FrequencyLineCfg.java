/*
 * Mutable settings for one frequency line on the trace display: its frequency, color, thickness,
 * visibility and a default position that FrequencyLineModel sets to span fractions such as 0.25.
 */
package com.pellevex.decimator.model.frequencyline;

import com.pellevex.decimator.model.ColorCfg;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.Frequency;

import java.awt.Color;

public class FrequencyLineCfg implements ColorCfg {

    // data
    private Frequency _frequency = null;
    private Color _color = null;
    private TraceThickness _thickness = TraceThickness.TWO;
    private TraceVisibility _visible = TraceVisibility.SHOW;
    /**
     * Stays 0.0 unless set.
     */
    private double _defaultPctOfSpan;

    // getters
    public Frequency getFrequency() {
        return _frequency;
    }
    @Override
    public Color getColor() {
        return _color;
    }
    public TraceThickness getThickness() {
        return _thickness;
    }
    public TraceVisibility getVisible() {
        return _visible;
    }
    public double getDefaultPctOfSpan() {
        return _defaultPctOfSpan;
    }

    // setters
    public void setFrequency(Frequency frequency) {
        _frequency = frequency;
    }
    /**
     * getColor and setColor fulfil ColorCfg, so code written against that interface can read and
     * change a line's color without knowing its type.
     */
    @Override
    public void setColor(Color color) {
        _color = color;
    }
    public void setThickness(TraceThickness thickness) {
        _thickness = thickness;
    }
    public void setVisible(TraceVisibility visible) {
        _visible = visible;
    }
    public void setDefaultPctOfSpan(double defaultPctOfSpan) {
        _defaultPctOfSpan = defaultPctOfSpan;
    }


}
