/*
 * Owns four reference-line configurations, two that carry a power level and two for minimum and
 * maximum, and resets them to fixed defaults. The getters hand out the live objects, so any change
 * a caller makes through them is what the model holds. clear() later overwrites those same objects
 * instead of replacing them.
 */
package com.pellevex.decimator.model.refline;

import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.util.DecimatorLogger;

import java.awt.Color;
import java.util.logging.Logger;

public class RefLineModel
{
    private static final Color DEFAULT_COLOR = new Color(173, 216, 230);
    private static final Power DEFAULT_POWER_LINE1 = new Power(200.0);
    private static final Power DEFAULT_POWER_LINE2 = new Power(100.0);

    private RefLinePowerCfg _refLine1Cfg;
    private RefLinePowerCfg _refLine2Cfg;
    private RefLineCfg _minRefLineCfg;
    private RefLineCfg _maxRefLineCfg;
    protected static Logger _logger = DecimatorLogger.getLogger(RefLineModel.class.getName());

    /**
     * All four objects must exist before clear() runs, because clear only calls setters on them.
     */
    public RefLineModel()
    {
        _refLine1Cfg = new RefLinePowerCfg();
        _refLine2Cfg = new RefLinePowerCfg();
        _minRefLineCfg = new RefLineCfg();
        _maxRefLineCfg = new RefLineCfg();

        clear();
    }

    /**
     * Resets in place, so references obtained earlier from the getters stay valid and see the
     * defaults. All four lines end up hidden with thickness ONE; the two power lines share
     * DEFAULT_COLOR, while max is red and min is yellow.
     */
    public void clear()
    {
        _refLine1Cfg.setPower(DEFAULT_POWER_LINE1);
        _refLine1Cfg.setVisible(TraceVisibility.HIDE);
        _refLine1Cfg.setColor(DEFAULT_COLOR);
        _refLine1Cfg.setThickness(TraceThickness.ONE);
        _refLine1Cfg.setDefaultPctOfAmplitude(0.25);

        _refLine2Cfg.setPower(DEFAULT_POWER_LINE2);
        _refLine2Cfg.setVisible(TraceVisibility.HIDE);
        _refLine2Cfg.setColor(DEFAULT_COLOR);
        _refLine2Cfg.setThickness(TraceThickness.ONE);
        _refLine2Cfg.setDefaultPctOfAmplitude(0.75);

        _maxRefLineCfg.setVisible(TraceVisibility.HIDE);
        _maxRefLineCfg.setColor(Color.RED);
        _maxRefLineCfg.setThickness(TraceThickness.ONE);

        _minRefLineCfg.setVisible(TraceVisibility.HIDE);
        _minRefLineCfg.setColor(Color.YELLOW);
        _minRefLineCfg.setThickness(TraceThickness.ONE);
    }

    public RefLinePowerCfg getRefLine1Cfg()
    {
        return _refLine1Cfg;
    }

    public RefLinePowerCfg getRefLine2Cfg()
    {
        return _refLine2Cfg;
    }

    public RefLineCfg getMinRefLineCfg()
    {
        return _minRefLineCfg;
    }

    public RefLineCfg getMaxRefLineCfg()
    {
        return _maxRefLineCfg;
    }
}
