/*
 * Holds the colour, line thickness and visibility of one reference line, with plain getters and
 * setters and no validation; RefLineModel uses it for the minimum and maximum lines.
 */
package com.pellevex.decimator.model.refline;

import com.pellevex.decimator.model.ColorCfg;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;

import java.awt.Color;

public class RefLineCfg implements ColorCfg
{
    /**
     * Stays null until setColor runs; RefLineModel.clear assigns Color.RED or Color.YELLOW.
     */
    private Color _color = null;
    /**
     * The field initialisers give TWO and SHOW, but RefLineModel.clear replaces both with ONE and
     * HIDE.
     */
    private TraceThickness _thickness = TraceThickness.TWO;
    private TraceVisibility _visible = TraceVisibility.SHOW;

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
}
