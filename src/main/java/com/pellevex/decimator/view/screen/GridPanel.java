/*
 * Paints the spectrum display into a Graphics2D: a background fill in the colour scheme's
 * background, then the grid. Only when the model has an active trace does it go on to draw
 * overlays in a fixed order, where later items land on top: memory, cross-pol and min/max traces,
 * the two reference lines, the two frequency lines, then the min/max reference lines and the
 * active trace while that trace is shown, and finally the markers. Vertical scaling uses this
 * panel's dB per division and reference level. Horizontal bounds come from the active trace's
 * start and stop frequency, except for the frequency lines, which use the actual centre frequency
 * and span. setDecimatorModel must be called before the first paint, since painting reads the
 * model without a null check.
 */
package com.pellevex.decimator.view.screen;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.CrossPolMode;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.ActiveTraceModel;
import com.pellevex.decimator.model.trace.AmplitudeRendering;
import com.pellevex.decimator.model.trace.CrossPolTraceModel;
import com.pellevex.decimator.model.trace.FrequencyRendering;
import com.pellevex.decimator.model.trace.MaxTraceModel;
import com.pellevex.decimator.model.trace.MinTraceModel;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceMemoryModel;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * Swing component that renders a measurement grid.
 */
public class GridPanel extends JPanel
    {
    /** For serialization */
    private static final long serialVersionUID = 8040755051396707690L;
    
    /** Grid alpha */
    private static final int GRID_ALPHA = 100;

    /** Grid divisions */
    public static final int NUM_DIVISIONS = 10;

    /** Default color scheme */
    private static final ColorScheme DEFAULT_COLOR_SCHEME = ColorScheme.NORMAL;
    
    /** Default grid color */
    public static final Color DEFAULT_GRID_COLOR = new Color( DEFAULT_COLOR_SCHEME.getForegroundColor().getRed(), 
            DEFAULT_COLOR_SCHEME.getForegroundColor().getGreen(),
            DEFAULT_COLOR_SCHEME.getForegroundColor().getBlue(), 
            GRID_ALPHA );

    /** Marker / delta marker font */
    private Font _markerFont = new Font( "Arial", Font.BOLD, 16 );
    
    /** Reference line font */
    private Font _refLineFont = new Font( "Arial", Font.BOLD, 14 );

    /** Current color scheme */
    private ColorScheme _colorScheme = DEFAULT_COLOR_SCHEME;

    /** Grid color */
    private Color _gridColor = DEFAULT_GRID_COLOR;
    
    /** Reference level */
    private ReferenceLevel _referenceLevel = null;
    
    /** Scale level */
    private DbPerDiv _dbPerDiv = null;

    /** Model linkage */
    private DecimatorModel _decimatorModel = null;

    /**
     * Constructor.
     * 
     * @param referenceLevel
     *            Initial (default) reference level
     * @param dbPerDiv
     *            Initial (default ) scale value
     */
    public GridPanel( ReferenceLevel referenceLevel, DbPerDiv dbPerDiv )
        {
        // These two values set the vertical scale of what is painted. The setters below only store
        // a new value and trigger no repaint, so a caller that changes them must request one.
        _referenceLevel = referenceLevel;
        _dbPerDiv = dbPerDiv;
        }

    /** Accessor */
    public ReferenceLevel getReferenceLevel()
        {
        return _referenceLevel;
        }

    /** Accessor */
    public void setReferenceLevel( ReferenceLevel referenceLevel )
        {
        _referenceLevel = referenceLevel;
        }

    /** Accessor */
    public DbPerDiv getDbPerDiv()
        {
        return _dbPerDiv;
        }

    /** Accessor */
    public void setDbPerDiv( DbPerDiv scaleValue )
        {
        _dbPerDiv = scaleValue;
        }

    /** {@inheritDoc} */
    @Override
    public void paintComponent( Graphics g )
        {
        // Lets Swing do its usual background handling before paintToG2 fills the whole area
        // itself.
        super.paintComponent( g );

        Graphics2D g2d = (Graphics2D) g;
        // paintToG2 disposes the Graphics2D it is given at its end, so g must not be drawn on
        // after this call.
        paintToG2( g2d );
        }

    /**
     * Paint to an arbitrary Graphics2D object.
     */
    public void paintToG2( Graphics2D g2d )
        {
        // Improve graphics quality
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON );
        
        // Get width and height of data area
        int width = getWidth();
        // Width and height come from this component, not from the target Graphics2D. Painting into
        // another target therefore still uses the on-screen panel's size, and every coordinate
        // below is scaled to it.
        int height = getHeight();
        
        // Clear background.
        g2d.setPaint( _colorScheme.getBackgroundColor() );
        // Filling the whole area first erases the previous frame. The grid colour carries alpha
        // GRID_ALPHA, so it blends over this background rather than replacing it.
        g2d.fill( new Rectangle2D.Double( 0, 0, width, height ) );

        // Draw grid.
        PlotPainter.drawGrid( ((Graphics2D) g2d), _gridColor, width, height );

        // Draw trace elements.
        ActiveTraceModel activeTraceModel = _decimatorModel.getTraceModel()
                .getActiveTraceModel();
        // When this is null, only the background and grid are painted: no traces, lines or
        // markers.
        Trace activeTrace = activeTraceModel.getTrace();
        
        // Nothing else to draw if no main trace
        if ( activeTrace != null )
            {
            // Get current trace frequency span, in Hz
            Frequency traceStartFrequency = activeTrace
                    .getStartFrequencyCopy();
            // These bounds are passed as the horizontal axis to every trace, reference line,
            // min/max line and marker call in this pass, including the memory traces.
            Frequency traceStopFrequency = activeTrace.getStopFrequencyCopy();

            // Draw memory traces (in opposite order so trace 1 is on top)
            for ( int traceNum = 3; traceNum >= 0; traceNum-- )
                {
                // Get trace model and underlying trace
                TraceMemoryModel traceMemoryModel = _decimatorModel
                        .getTraceModel().getTraceMemoryModel( traceNum );
                // Indices run 3, 2, 1, 0, so memory 0 is painted last of the four and sits above
                // the others. A memory with no stored trace, or not set to SHOW, is skipped.
                Trace traceToDraw = traceMemoryModel.getTrace();

                // Render visible traces that contain data
                if ( ( traceToDraw != null )
                        && ( traceMemoryModel.getVisible() == TraceVisibility.SHOW ) )
                    {
                    // A memory trace, unlike the other traces, uses its own frequency and
                    // amplitude rendering. It also passes the REF_LEVEL saved in its own settings
                    // next to this panel's reference level, so drawTrace receives both the level
                    // it was stored with and the level on screen now.
                    PlotPainter
                            .drawTrace( g2d, traceToDraw, traceMemoryModel
                                    .getColor(), traceMemoryModel
                                    .getThickness().getValue(),
                                    traceMemoryModel.getFrequencyRendering(),
                                    traceStartFrequency, traceStopFrequency,
                                    traceMemoryModel.getAmplitudeRendering(),
                                    (ReferenceLevel) (traceMemoryModel
                                            .getSettings().getSetting( SettingKey.REF_LEVEL )),
                                    _dbPerDiv, _referenceLevel, width, height );
                    }
                }

            // Draw cross-pol trace (if visible)
            if ( ((CrossPolMode) _decimatorModel.getDesiredSettings().getSetting(
                    SettingKey.CROSS_POL_MODE )).getValue() )
                {
                // Reached only when CROSS_POL_MODE in the desired settings is on. The model, its
                // visibility and its trace are each checked in turn, and nothing is drawn if any
                // check fails.
                CrossPolTraceModel crossPolTraceModel = _decimatorModel
                        .getTraceModel().getCrossPolTraceModel();
                
                if ( ( crossPolTraceModel != null ) && 
                        ( crossPolTraceModel.getVisible() == TraceVisibility.SHOW ) )
                    {
                    Trace traceToDraw = crossPolTraceModel.getTrace();
                    if ( traceToDraw != null )
                        {
                        // Cross-pol, min and max traces are always drawn absolute and to scale,
                        // with this panel's reference level passed in both reference-level
                        // positions.
                        PlotPainter.drawTrace( g2d, traceToDraw, 
                                crossPolTraceModel.getColor(), crossPolTraceModel.getThickness().getValue(), 
                                FrequencyRendering.ABSOLUTE, traceStartFrequency, traceStopFrequency,
                                AmplitudeRendering.TO_SCALE, (ReferenceLevel)_referenceLevel, _dbPerDiv, _referenceLevel, 
                                width, height );
                        }
                    }
                }
            
            // Draw min/max traces (if visible)
            if ( ( (HoldMode)_decimatorModel.getDesiredSettings().getSetting( SettingKey.HOLD_MODE ) ) == 
                        HoldMode.MIN_MAX_ACTIVE )
                {
                // Min and max traces are drawn only while HOLD_MODE in the desired settings is
                // MIN_MAX_ACTIVE. Unlike the memory and cross-pol traces, no visibility flag is
                // checked for them.
                MinTraceModel minTraceModel = _decimatorModel.getTraceModel().getMinTraceModel();
                
                if ( minTraceModel != null )
                    {
                    Trace traceToDraw = minTraceModel.getTrace();
                    if ( traceToDraw != null )
                        {
                        PlotPainter.drawTrace( g2d, traceToDraw, 
                                minTraceModel.getColor(), minTraceModel.getThickness().getValue(), 
                                FrequencyRendering.ABSOLUTE, traceStartFrequency, traceStopFrequency,
                                AmplitudeRendering.TO_SCALE, (ReferenceLevel)_referenceLevel, _dbPerDiv, _referenceLevel, 
                                width, height );
                        }
                    }

                // Drawn after the min trace, so where the two overlap the max trace is on top.
                MaxTraceModel maxTraceModel = _decimatorModel.getTraceModel().getMaxTraceModel();
                
                if ( maxTraceModel != null )
                    {
                    Trace traceToDraw = maxTraceModel.getTrace();
                    if ( traceToDraw != null )
                        {
                        PlotPainter.drawTrace( g2d, traceToDraw, 
                                maxTraceModel.getColor(), maxTraceModel.getThickness().getValue(), 
                                FrequencyRendering.ABSOLUTE, traceStartFrequency, traceStopFrequency,
                                AmplitudeRendering.TO_SCALE, (ReferenceLevel)_referenceLevel, _dbPerDiv, _referenceLevel, 
                                width, height );
                        }
                    }
                }

            // Draw reference line 1 (if visible)
            if ( _decimatorModel.getRefLineModel().getRefLine1Cfg().getVisible().equals(TraceVisibility.SHOW) )
                {
                PlotPainter.drawRefLine( g2d, _decimatorModel.getRefLineModel().getRefLine1Cfg().getPower(), 
                        _decimatorModel.getRefLineModel().getRefLine1Cfg().getColor(), 
                        _decimatorModel.getRefLineModel().getRefLine1Cfg().getThickness().getValue(), 
                        FrequencyRendering.ABSOLUTE, traceStartFrequency, traceStopFrequency,
                        AmplitudeRendering.TO_SCALE, (ReferenceLevel)_referenceLevel, _dbPerDiv, width, height,
                        _refLineFont, "Line 1" );
                }
            
            // Draw reference line 2 (if visible)
            if ( _decimatorModel.getRefLineModel().getRefLine2Cfg().getVisible().equals(TraceVisibility.SHOW) )
                {
                PlotPainter.drawRefLine( g2d, _decimatorModel.getRefLineModel().getRefLine2Cfg().getPower(), 
                        _decimatorModel.getRefLineModel().getRefLine2Cfg().getColor(), 
                        _decimatorModel.getRefLineModel().getRefLine2Cfg().getThickness().getValue(), 
                        FrequencyRendering.ABSOLUTE, traceStartFrequency, traceStopFrequency,
                        AmplitudeRendering.TO_SCALE, (ReferenceLevel)_referenceLevel, _dbPerDiv, width, height,
                        _refLineFont, "Line 2" );
                }
            
            // Draw freq line 1 (if visible)
            if ( _decimatorModel.getFrequencyLineModel().getFrequencyLine1Cfg().getVisible()
                    .equals( TraceVisibility.SHOW ) )
                {
                // Frequency lines take their axis from the actual settings, not the desired ones,
                // and not from the active trace's start and stop frequency used for the traces.
                CenterFrequency centerFreq = (CenterFrequency) (_decimatorModel.getActualSettings()
                        .getSetting( SettingKey.CENTER_FREQUENCY ));
                Span span = (Span) (_decimatorModel.getActualSettings().getSetting( SettingKey.SPAN ));

                // Bounds are centre minus and plus half the span: centre 1,000,000 Hz with span
                // 200,000 Hz gives 900,000 Hz to 1,100,000 Hz.
                Frequency lowFrequency = new Frequency( centerFreq.getValueHz()
                        - ( 0.5 * span.getValueHz() ), FrequencyUnit.HZ );

                Frequency highFrequency = new Frequency( centerFreq
                        .getValueHz()
                        + ( 0.5 * span.getValueHz() ), FrequencyUnit.HZ );

                PlotPainter.drawFreqLine( g2d, "Line 1",  //$NON-NLS-1$
                        _decimatorModel.getFrequencyLineModel().getFrequencyLine1Cfg()
                                .getFrequency(), _decimatorModel
                                .getFrequencyLineModel().getFrequencyLine1Cfg()
                                .getColor(), _decimatorModel
                                .getFrequencyLineModel()
                                .getFrequencyLine1Cfg().getThickness()
                                .getValue(), FrequencyRendering.ABSOLUTE,
                        lowFrequency, highFrequency,
                        AmplitudeRendering.TO_SCALE,
                        (ReferenceLevel) _referenceLevel, _dbPerDiv, width,
                        height, _refLineFont );
                }
            
            // Draw freq line 2 (if visible)
            if ( _decimatorModel.getFrequencyLineModel().getFrequencyLine2Cfg().getVisible()
                    .equals( TraceVisibility.SHOW ) )
                {
                CenterFrequency centerFreq = (CenterFrequency) (_decimatorModel.getActualSettings()
                        .getSetting( SettingKey.CENTER_FREQUENCY ));
                Span span = (Span) (_decimatorModel.getActualSettings().getSetting( SettingKey.SPAN ));

                Frequency lowFrequency = new Frequency( centerFreq.getValueHz()
                        - ( 0.5 * span.getValueHz() ), FrequencyUnit.HZ );

                Frequency highFrequency = new Frequency( centerFreq
                        .getValueHz()
                        + ( 0.5 * span.getValueHz() ), FrequencyUnit.HZ );

                PlotPainter.drawFreqLine( g2d, "Line 2",  //$NON-NLS-1$
                        _decimatorModel.getFrequencyLineModel().getFrequencyLine2Cfg()
                                .getFrequency(), _decimatorModel
                                .getFrequencyLineModel().getFrequencyLine2Cfg()
                                .getColor(), _decimatorModel
                                .getFrequencyLineModel()
                                .getFrequencyLine2Cfg().getThickness()
                                .getValue(), FrequencyRendering.ABSOLUTE,
                        lowFrequency, highFrequency,
                        AmplitudeRendering.TO_SCALE,
                        (ReferenceLevel) _referenceLevel, _dbPerDiv, width,
                        height, _refLineFont );
                }
            
            // If main trace is visible...
            if ( activeTraceModel.getVisible() == TraceVisibility.SHOW )
                {
                // Draw min REF line.
                if ( _decimatorModel.getRefLineModel().getMinRefLineCfg().getVisible()
                        .equals( TraceVisibility.SHOW ) )
                    {
                    // Min and max reference lines sit at the active trace's own lowest and highest
                    // power. Like the active trace, they are drawn only while it is set to SHOW,
                    // whereas the markers are drawn either way.
                    PlotPainter.drawMinMaxRefLine( g2d,
                            activeTrace.getMinPower(), _decimatorModel
                                    .getRefLineModel().getMinRefLineCfg()
                                    .getColor(), _decimatorModel
                                    .getRefLineModel().getMinRefLineCfg()
                                    .getThickness().getValue(),
                            FrequencyRendering.ABSOLUTE,
                            traceStartFrequency, traceStopFrequency,
                            AmplitudeRendering.TO_SCALE,
                            _referenceLevel, _dbPerDiv, width, height,
                            _refLineFont );
                    }

                // Draw max REF line.
                if ( _decimatorModel.getRefLineModel().getMaxRefLineCfg().getVisible()
                        .equals( TraceVisibility.SHOW ) )
                    {
                    // Painted before the active trace, so the trace lies over both min/max
                    // reference lines.
                    PlotPainter.drawMinMaxRefLine( g2d,
                            activeTrace.getMaxPower(), _decimatorModel
                                    .getRefLineModel().getMaxRefLineCfg()
                                    .getColor(), _decimatorModel
                                    .getRefLineModel().getMaxRefLineCfg()
                                    .getThickness().getValue(),
                            FrequencyRendering.ABSOLUTE,
                            traceStartFrequency, traceStopFrequency,
                            AmplitudeRendering.TO_SCALE, _referenceLevel,
                            _dbPerDiv, width, height, _refLineFont );
                    }

                // Draw actual trace to display.
                PlotPainter.drawTrace( g2d, activeTrace, activeTraceModel.getColor(),
                        activeTraceModel.getThickness().getValue(),
                        FrequencyRendering.ABSOLUTE, traceStartFrequency,
                        traceStopFrequency, AmplitudeRendering.TO_SCALE,
                        _referenceLevel, _dbPerDiv, _referenceLevel, width,
                        height );
                }

            // Draw the markers.
            PlotPainter.drawMarkers( g2d, traceStartFrequency,
                    traceStopFrequency, _referenceLevel, _dbPerDiv,
                    width, height, _decimatorModel, _markerFont );
            }

        // Release graphics resources for this g2d.
        g2d.dispose();
        }
    
    /**
     * Set and adjust color scheme.
     */
    public void setColorScheme( ColorScheme colorScheme )
        {
        // The grid colour keeps the scheme's foreground RGB but fixes alpha at GRID_ALPHA, built
        // the same way as DEFAULT_GRID_COLOR. Nothing is repainted here.
        _colorScheme = colorScheme;
        _gridColor = new Color( _colorScheme.getForegroundColor().getRed(), 
                _colorScheme.getForegroundColor().getGreen(),
                _colorScheme.getForegroundColor().getBlue(), GRID_ALPHA );
        }
    
    /**
     * Set decimator model.
     */
    public void setDecimatorModel( DecimatorModel decimatorModel )
        {
        // The model supplies every trace, line config, setting and marker that gets painted.
        // Reference level and dB per division still come from this panel's own fields.
        _decimatorModel = decimatorModel;
        }
    }
