package com.pellevex.decimator.view.frequencyline;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.frequencyline.FrequencyLineCfg;
import com.pellevex.decimator.model.frequencyline.FrequencyLineModel;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.view.screen.GridPanel;
import com.pellevex.decimator.view.screen.MouseDragger;
import com.pellevex.decimator.view.screen.PlotPainter;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Point;

/**
 * Frequency line drag support.
 */
public class FrequencyLineDrag implements MouseDragger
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
    public FrequencyLineDrag( DecimatorPanel decimatorPanel,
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
        // Hidden lines are skipped; with both hidden nothing is chosen and MAX_VALUE keeps this
        // dragger from being selected.
        double shortestDistance = Double.MAX_VALUE;
        double x = (double) p.x;

        // Reset before the search so a drag never reuses the previous hit-test result; this method
        // also chooses which line drag() moves.
        _lineToDrag = 0;

        GridPanel grid = _decimatorPanel.getScreenPanel()
                .getLayeredGridPanel().getGridPanel();

        FrequencyLineModel frequencyLineModel = _decimatorModel.getFrequencyLineModel();

        // Check line 1
        FrequencyLineCfg line1 = frequencyLineModel.getFrequencyLine1Cfg();
        if ( line1.getVisible() == TraceVisibility.SHOW )
            {
            // Only x counts, because a line's position depends on its frequency alone.
            double distance = Math.abs( x - getX( line1.getFrequency(), grid.getWidth() ) );
            if ( distance <= shortestDistance )
                {
                shortestDistance = distance;
                _lineToDrag = 1;
                }
            }

        // Check line 2 (line 1 wins a tie)
        FrequencyLineCfg line2 = frequencyLineModel.getFrequencyLine2Cfg();
        if ( line2.getVisible() == TraceVisibility.SHOW )
            {
            double distance = Math.abs( x - getX( line2.getFrequency(), grid.getWidth() ) );
            if ( distance < shortestDistance )
                {
                shortestDistance = distance;
                _lineToDrag = 2;
                }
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
        double x = (double) p.x;

        // We are working in coordinates local to the grid panel.
        GridPanel grid = _decimatorPanel.getScreenPanel()
                .getLayeredGridPanel().getGridPanel();

        // Constrain within bounds if we went outside the grid window.
        if ( x < 0 )
            {
            // Clamping keeps the line within the displayed span. With a grid width of 800, x = -5
            // becomes 0 (the start frequency) and x = 900 becomes 800 (the stop frequency).
            x = 0;
            }
        else
                if ( x > grid.getWidth() )
                    {
                    x = grid.getWidth();
                    }

        FrequencyLineCfg lineCfg = null;
        // A _lineToDrag of 0, left when no line is visible, leaves lineCfg null, so the drag
        // changes nothing.
        if ( _lineToDrag == 1 )
            {
            lineCfg = _decimatorModel.getFrequencyLineModel().getFrequencyLine1Cfg();
            }
        else
                if ( _lineToDrag == 2 )
                    {
                    lineCfg = _decimatorModel.getFrequencyLineModel().getFrequencyLine2Cfg();
                    }

        if ( lineCfg != null )
            {
            // Inverse of the mapping used in getShortestDistance; the line keeps the unit it
            // had, so its editor shows the new value in the same unit.
            Frequency frequency = PlotPainter.getXFreqValue( x, getStartFrequencyHz(),
                    getStopFrequencyHz(), grid.getWidth() );
            lineCfg.setFrequency( new Frequency( frequency, lineCfg.getFrequency().getFrequencyUnit() ) );
            // Only the model changes here; traceChanged is what gets the new position onto the
            // screen.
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

    /**
     * X position of a frequency, on the axis GridPanel draws the frequency lines against: the
     * actual centre and span, not the active trace's range.
     */
    private double getX( Frequency frequency, int width )
        {
        return PlotPainter.getXValue( frequency.getValueHz(), getStartFrequencyHz(),
                getStopFrequencyHz(), width );
        }

    private double getStartFrequencyHz()
        {
        // Read from the actual settings on every call, so a retune between the hit-test and the
        // drag is followed.
        CenterFrequency centerFreq = (CenterFrequency) ( _decimatorModel.getActualSettings()
                .getSetting( SettingKey.CENTER_FREQUENCY ) );
        Span span = (Span) ( _decimatorModel.getActualSettings().getSetting( SettingKey.SPAN ) );
        // The start is half a span below the centre. A 1 GHz centre with a 100 MHz span gives 950
        // MHz here and a stop frequency of 1,050 MHz.
        return centerFreq.getValueHz() - ( 0.5 * span.getValueHz() );
        }

    private double getStopFrequencyHz()
        {
        CenterFrequency centerFreq = (CenterFrequency) ( _decimatorModel.getActualSettings()
                .getSetting( SettingKey.CENTER_FREQUENCY ) );
        Span span = (Span) ( _decimatorModel.getActualSettings().getSetting( SettingKey.SPAN ) );
        return centerFreq.getValueHz() + ( 0.5 * span.getValueHz() );
        }
    }
