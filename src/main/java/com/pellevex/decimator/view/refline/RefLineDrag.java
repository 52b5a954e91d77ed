/*
 * Lets the user drag either of the two horizontal reference lines up and down the grid with the
 * mouse. getShortestDistance measures the vertical pixel distance from the pointer to each line
 * and records the nearer one in _lineToDrag. drag then turns the pointer's y back into a power and
 * writes it into that line's config, so drag acts on whichever line the latest getShortestDistance
 * call picked. Both methods map between pixels and power with REF_LEVEL and DB_PER_DIV from the
 * desired settings and the grid panel's height.
 */
package com.pellevex.decimator.view.refline;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.refline.RefLineModel;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.view.screen.GridPanel;
import com.pellevex.decimator.view.screen.MouseDragger;
import com.pellevex.decimator.view.screen.PlotPainter;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Point;

/**
 * Reference line drag support.
 */
public class RefLineDrag implements MouseDragger
    {
    /** Parent panel */
    private DecimatorPanel _decimatorPanel = null;

    /** Model */
    private DecimatorModel _decimatorModel = null;

    /** Flag indicating we are in a drag operation */
    private boolean _inDrag = false;

    /** Which line to drag */
    private int _lineToDrag = 0;

    /**
     * Constructor.
     * 
     * @param decimatorPanel
     *            Parent panel
     * @param decimatorModel
     *            Model
     */
    public RefLineDrag( DecimatorPanel decimatorPanel,
            DecimatorModel decimatorModel )
        {
        _decimatorPanel = decimatorPanel;
        _decimatorModel = decimatorModel;
        }

    /**
     * {@inheritDoc}
     */
    public double getShortestDistance( Point p )
        {
        double shortestDistance = Double.MAX_VALUE;
        double y = (double) p.y;

        _lineToDrag = 0;

        ReferenceLevel refLevel = (ReferenceLevel) _decimatorModel
                .getDesiredSettings().getSetting( SettingKey.REF_LEVEL );
        DbPerDiv dbPerDiv = (DbPerDiv) _decimatorModel.getDesiredSettings()
                .getSetting( SettingKey.DB_PER_DIV );
        double referenceLevel = refLevel.getValue();
        GridPanel grid = _decimatorPanel.getScreenPanel()
                .getLayeredGridPanel().getGridPanel();

        RefLineModel refLineModel = _decimatorModel.getRefLineModel();

        // Check line 1
        Power power = refLineModel.getRefLine1Cfg().getPower();
        // Only the vertical offset counts; the pointer's x is never used. drag passes the same
        // scale arguments, including the 10.0 constant, to getYPowerValue, so a grabbed line stays
        // under the pointer.
        double y1 = PlotPainter.getYValue( referenceLevel,
                10.0, dbPerDiv.getValue(),
                grid.getHeight(), power.getValue() );
        double distance = Math.abs( y - y1 );
        if ( distance <= shortestDistance )
            {
            shortestDistance = distance;
            _lineToDrag = 1;
            }

        // Check line 2 (line 1 wins a tie)
        power = refLineModel.getRefLine2Cfg().getPower();
        double y2 = PlotPainter.getYValue( referenceLevel,
                10.0, dbPerDiv.getValue(),
                grid.getHeight(), power.getValue() );
        distance = Math.abs( y - y2 );
        if ( distance < shortestDistance )
            {
            shortestDistance = distance;
            _lineToDrag = 2;
            }

        return shortestDistance;
        }

    /**
     * {@inheritDoc}
     */
    public void startDrag()
        {
        _inDrag = true;
        }

    /**
     * {@inheritDoc}
     */
    public void drag( Point p )
        {
        double y = (double) p.y;

        // We are working in coordinates local to the grid panel.
        GridPanel grid = _decimatorPanel.getScreenPanel()
                .getLayeredGridPanel().getGridPanel();

        // Constrain within bounds if we went outside the grid window.
        if ( y < 0 )
            {
            // Clamping keeps the line on the visible scale: with a grid 400 pixels high, a pointer
            // at y -15 maps to 0 and one at 450 maps to 400.
            y = 0;
            }
        else
                if ( y > grid.getHeight() )
                    {
                    y = grid.getHeight();
                    }

        // Get power value of new line location.
        ReferenceLevel refLevel = (ReferenceLevel) _decimatorModel
                .getDesiredSettings().getSetting( SettingKey.REF_LEVEL );
        DbPerDiv dbPerDiv = (DbPerDiv) _decimatorModel.getDesiredSettings()
                .getSetting( SettingKey.DB_PER_DIV );
        double referenceLevel = refLevel.getValue();

        RefLineModel refLineModel = _decimatorModel.getRefLineModel();

        // Converts the clamped pixel back to a power with the same reference level, constant,
        // scale and height used in getShortestDistance.
        Power power = PlotPainter.getYPowerValue( y, referenceLevel,
                10.0, dbPerDiv.getValue(),
                grid.getHeight() );

        // Move reference line
        if ( _lineToDrag == 1 )
            {
            refLineModel.getRefLine1Cfg().setPower( power );
            _decimatorPanel.traceChanged();
            }
        else
                if ( _lineToDrag == 2 )
                    {
                    refLineModel.getRefLine2Cfg().setPower( power );
                    _decimatorPanel.traceChanged();
                    }
        }

    /**
     * {@inheritDoc}
     */
    public void stopDrag()
        {
        _inDrag = false;
        }
    }
