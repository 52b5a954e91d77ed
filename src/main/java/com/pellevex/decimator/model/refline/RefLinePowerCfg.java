/*
 * Adds a power value and a default fraction of amplitude to the reference-line settings. The
 * fields are plain storage set through setters, and RefLineModel fills every one of them in
 * clear().
 */
package com.pellevex.decimator.model.refline;

import com.pellevex.decimator.model.ColorCfg;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.Power;

import java.awt.Color;

public class RefLinePowerCfg implements ColorCfg
{
    /**
     * Null until setPower is called; the getter returns the stored Power object itself.
     */
    private Power _power = null;
    private Color _color = null;
    private TraceThickness _thickness = TraceThickness.TWO;
    private TraceVisibility _visible = TraceVisibility.SHOW;
    /**
     * Holds 0.0 until setDefaultPctOfAmplitude is called; RefLineModel stores fractions such as
     * 0.25 rather than whole percentages.
     */
    private double _defaultPct;

    public Power getPower()
    {
        return _power;
    }

    public void setPower(Power power)
    {
        _power = power;
    }

    @Override
    public Color getColor()
    {
        return _color;
    }

    @Override
    public void setColor(Color color)
    {
        _color = color;
    }

    public TraceThickness getThickness()
    {
        return _thickness;
    }

    public void setThickness(TraceThickness thickness)
    {
        _thickness = thickness;
    }

    public TraceVisibility getVisible()
    {
        return _visible;
    }

    public void setVisible(TraceVisibility visibility)
    {
        _visible = visibility;
    }

    public double getDefaultPctOfAmplitude()
    {
        return _defaultPct;
    }

    public void setDefaultPctOfAmplitude(double pct)
    {
        _defaultPct = pct;
    }
}
