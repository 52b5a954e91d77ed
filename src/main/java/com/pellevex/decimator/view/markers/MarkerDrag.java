package com.pellevex.decimator.view.markers;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.CrossPolMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.view.screen.GridPanel;
import com.pellevex.decimator.view.screen.MouseDragger;
import com.pellevex.decimator.view.screen.PlotPainter;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Point;

/**
 * Marker drag support: the marker nearest the mouse moves along the trace it is drawn on.
 */
public class MarkerDrag implements MouseDragger
    {
    /** Parent panel */
    private DecimatorPanel _decimatorPanel = null;

    /** Model */
    private DecimatorModel _decimatorModel = null;

    /** Flag indicating we are in a drag operation */
    private boolean _inDrag = false;

    /** Index of the marker to drag, -1 for none */
    private int _markerToDrag = -1;

    /** True when the marker's reference point is dragged rather than its main point */
    private boolean _dragReference = false;

    /** Trace the chosen marker is drawn on */
    private Trace _traceToDragAlong = null;

    /**
     * Constructor.
     * 
     * @param decimatorPanel
     *            Parent panel
     * @param decimatorModel
     *            Model
     */
    public MarkerDrag( DecimatorPanel decimatorPanel,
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
        // Stays at MAX_VALUE when no marker is drawn, so this dragger loses to any other.
        double shortestDistance = Double.MAX_VALUE;

        // Reset before the search so a drag never reuses the previous hit-test result; this method
        // also chooses which marker drag() moves.
        _markerToDrag = -1;
        _dragReference = false;
        _traceToDragAlong = null;

        // Markers are drawn only over an active trace, as GridPanel does.
        Trace activeTrace = _decimatorModel.getTraceModel().getActiveTraceModel().getTrace();
        if ( activeTrace == null )
            {
            return shortestDistance;
            }

        boolean crossPolMode = ( (CrossPolMode) _decimatorModel.getDesiredSettings()
                .getSetting( SettingKey.CROSS_POL_MODE ) ).getValue();

        // Co/cross-pol markers take turns on the active and the cross-pol trace, the same way
        // PlotPainter.drawMarkers draws them.
        boolean isActiveTrace = true;

        // Marker memories 0 to 4.
        for ( int markerIndex = 0; markerIndex < 5; markerIndex++ )
            {
            MarkerMemoryModel markerMemoryModel = _decimatorModel.getMarkerModel()
                    .getMarkerMemoryModel( markerIndex );
            MarkerStyle markerStyle = markerMemoryModel.getMarkerStyle();

            Trace trace = null;
            // Co-pol/cross-pol markers count only in cross-pol mode. Otherwise trace stays null
            // and the marker is skipped.
            if ( markerStyle == MarkerStyle.NORMAL || markerStyle == MarkerStyle.DELTA )
                {
                trace = _decimatorModel.getTrace( markerMemoryModel );
                }
            else
                    if ( markerStyle == MarkerStyle.COPOL_CROSSPOL && crossPolMode )
                        {
                        if ( isActiveTrace )
                            {
                            trace = activeTrace;
                            }
                        else
                            {
                            trace = _decimatorModel.getTraceModel().getCrossPolTraceModel().getTrace();
                            }
                        // Toggles only on co-pol/cross-pol markers. With markers 1 and 3 in that
                        // style, marker 1 goes on the active trace and marker 3 on the cross-pol
                        // trace.
                        isActiveTrace = !isActiveTrace;
                        }

            if ( trace == null )
                {
                continue;
                }

            // Main point (a tie keeps the lower marker)
            double distance = getDistance( p, trace, markerMemoryModel,
                    markerMemoryModel.getFrequency(), activeTrace );
            if ( distance < shortestDistance )
                {
                shortestDistance = distance;
                _markerToDrag = markerIndex;
                _dragReference = false;
                _traceToDragAlong = trace;
                }

            // Reference point
            if ( markerStyle == MarkerStyle.DELTA || markerStyle == MarkerStyle.COPOL_CROSSPOL )
                {
                distance = getDistance( p, trace, markerMemoryModel,
                        markerMemoryModel.getReferenceFrequency(), activeTrace );
                // Strict comparison: when the reference and main points are equally near, the main
                // point is dragged.
                if ( distance < shortestDistance )
                    {
                    shortestDistance = distance;
                    _markerToDrag = markerIndex;
                    _dragReference = true;
                    _traceToDragAlong = trace;
                    }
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
        Trace activeTrace = _decimatorModel.getTraceModel().getActiveTraceModel().getTrace();
        // Without an active trace there is no axis to map onto, so the drag is ignored.
        if ( activeTrace == null )
            {
            return;
            }

        GridPanel grid = _decimatorPanel.getScreenPanel()
                .getLayeredGridPanel().getGridPanel();
        // _markerToDrag and _traceToDragAlong are the ones chosen by the last getShortestDistance
        // call.
        MarkerMemoryModel markerMemoryModel = _decimatorModel.getMarkerModel()
                .getMarkerMemoryModel( _markerToDrag );

        // The point of the trace drawn nearest the mouse column; a mouse outside the grid pins
        // the marker to the first or last point.
        int nearestIndex = 0;
        double nearestDistance = Double.MAX_VALUE;
        // Linear scan over every point on each mouse move. The marker snaps to a trace point
        // rather than to the mouse's frequency.
        for ( int index = 0; index < _traceToDragAlong.getNumPoints(); index++ )
            {
            double distance = Math.abs( p.x - getX( _traceToDragAlong, index, markerMemoryModel,
                    activeTrace, grid.getWidth() ) );
            if ( distance < nearestDistance )
                {
                nearestDistance = distance;
                nearestIndex = index;
                }
            }
        TracePoint tracePoint = _traceToDragAlong.getTracePoint( nearestIndex );

        // In co-pol/cross-pol style both points move together, as with the Freq. Adjust buttons.
        boolean moveBoth = markerMemoryModel.getMarkerStyle() == MarkerStyle.COPOL_CROSSPOL;
        if ( _dragReference || moveBoth )
            {
            // The frequency and the trace point are set together so they stay in step.
            markerMemoryModel.setReferenceFrequency( tracePoint.getFrequency() );
            markerMemoryModel.setReferenceTracePoint( tracePoint );
            }
        if ( !_dragReference || moveBoth )
            {
            markerMemoryModel.setFrequency( tracePoint.getFrequency() );
            markerMemoryModel.setTracePoint( tracePoint );
            }

        // Only the model changes here; traceChanged is what gets the new position onto the
        // screen and into the marker legend.
        _decimatorPanel.traceChanged();
        }

    /**
     * {@inheritDoc}
     */
    public void stopDrag()
        {
        _inDrag = false;
        }

    /**
     * Distance from the mouse to the trace point a marker at this frequency is drawn on.
     */
    private double getDistance( Point p, Trace trace, MarkerMemoryModel markerMemoryModel,
            Frequency frequency, Trace activeTrace )
        {
        GridPanel grid = _decimatorPanel.getScreenPanel()
                .getLayeredGridPanel().getGridPanel();

        // Measures to the drawn point nearest the marker's frequency, not to the exact frequency.
        int index = trace.getNearestIndex( frequency );
        double x = getX( trace, index, markerMemoryModel, activeTrace, grid.getWidth() );
        // Uses the grid's current reference level and dB per division, so the hit-test matches the
        // drawn position.
        double y = PlotPainter.getY( trace, index,
                _decimatorModel.getAmplitudeRendering( markerMemoryModel ),
                grid.getReferenceLevel(), grid.getDbPerDiv(), grid.getHeight(),
                grid.getReferenceLevel(), grid.getDbPerDiv() );

        // Euclidean pixel distance, so a marker point can be picked by height as well as by
        // horizontal position.
        return p.distance( x, y );
        }

    /**
     * X position of a trace point, on the active trace's axis that GridPanel draws markers
     * against.
     */
    private double getX( Trace trace, int index, MarkerMemoryModel markerMemoryModel,
            Trace activeTrace, int width )
        {
        // The trace needs at least one point, because its first and last point frequencies are
        // read here.
        return PlotPainter.getX( trace, index,
                activeTrace.getStartFrequencyCopy().getValueHz(),
                activeTrace.getStopFrequencyCopy().getValueHz(),
                _decimatorModel.getFrequencyRendering( markerMemoryModel ),
                trace.getTracePoint( 0 ).getFrequency().getValueHz(),
                trace.getTracePoint( trace.getNumPoints() - 1 ).getFrequency().getValueHz(),
                width );
        }
    }
