package com.pellevex.decimator.view.screen;

import com.pellevex.decimator.controller.carriermonitor.CarrierMonitorPlayer;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerModel;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.carriermonitor.MeasurementCardName;
import com.pellevex.decimator.view.carriermonitor.MeasurementTooltipLayerPanel;
import com.pellevex.decimator.view.markers.MarkerLegendPanel;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * Layered pane stacking the measurement grid and its overlay panels.
 */
public class LayeredGridPanel extends JLayeredPane
    {
    /** For serialization */
    private static final long serialVersionUID = 5963962307169475393L;

    /** Z layer for the grid */
    public static final Integer GRID_LAYER = new Integer( 0 );

    /** Z layer for the markers */
    public static final Integer MARKER_LAYER = new Integer( 5 );

    /** Z layer for measurement legend */
    public static final Integer MEASUREMENT_LAYER = new Integer( 10 );

    /** Z layer for the edit panel */
    private static final Integer EDIT_LAYER = new Integer( 20 );

    /** Z layer for the measurement tooltip. */
    private static final Integer TOOLTIP_LAYER = new Integer( 30 );

    /** Grid component */
    private GridPanel _gridPanel = new GridPanel( new ReferenceLevel( 0.0 ),
            new DbPerDiv( 10.0 ) );

    /** Panel with the marker legend */
    private MarkerLegendPanel _markerLegendPanel = null;

    /** Edit panel */
    private JPanel _editPanel = null;

    /** Measurement legend panel */
    private JPanel _measurementPanel = null;
    
    /** Tooltip panel */
    private MeasurementTooltipLayerPanel _tooltipPanel = null;

    /** West panel (where we draw the pointer for the tooltip) */
    private ScreenPanel.WestPanel _westPanel = null;
    
    /** Carrier monitor player, stopped when the edit layer is hidden */ 
    private CarrierMonitorPlayer _monitorPlayer;

    /**
     * Constructor.
     */
    public LayeredGridPanel( ScreenPanel.WestPanel westPanel,
            MarkerLegendPanel markerLegendPanel )
        {
        // The grid sits at layer 0; every overlay is added at a higher layer so it paints above
        // the grid.
        add( _gridPanel, GRID_LAYER );

        // Store the west panel (where we draw the tooltip pointer):
        _westPanel = westPanel;

        // Add the marker legend panel:
        _markerLegendPanel = markerLegendPanel;

        _markerLegendPanel.setOpaque( false );
        // Fully transparent background plus setOpaque(false) lets the grid show through the
        // legend.
        Color clr = new Color( 0, 0, 0, 0 );
        _markerLegendPanel.setBackground( clr );

        add( _markerLegendPanel, MARKER_LAYER );
        }

    /**
     * Accessor.
     */
    public GridPanel getGridPanel()
        {
        return (_gridPanel);
        }
    
    /**
     * Accessor.
     */
    public JPanel getMeasurementPanel()
        {
        return (_measurementPanel);
        }

    /**
     * Show edit layer over the grid.
     */
    public void showEditLayer( JPanel editPanel )
        {
        // Transparent background (w/ some green)
        editPanel.setOpaque( false );
        // Opaque is false, so this nearly opaque green background is not painted by the panel
        // itself.
        Color clr = new Color( 0, 255, 0, 250 );
        editPanel.setBackground( clr );
        // Sized to the pane now; later resizes are handled in setBounds.
        editPanel.setBounds( 0, 0, getWidth(), getHeight() );

        _editPanel = editPanel;
        // Nothing removes an edit panel already showing here. It is kept until hideEditLayer, and
        // only the latest one is remembered.
        add( _editPanel, EDIT_LAYER );

        invalidate();
        revalidate();
        repaint();
        }

    /**
     * Hide the edit layer, return to plain view of the grid.
     */
    public void hideEditLayer()
        {
        if ( _monitorPlayer != null )
            {
            // The player is stopped before the edit panel is removed, so nothing keeps running for
            // a panel that is gone.
            _monitorPlayer.stop();
            }

        if ( _editPanel != null )
            {
            // _editPanel is not cleared, so setBounds keeps resizing it after it is hidden.
            // Removing it a second time does nothing.
            remove( _editPanel );
            }

        invalidate();
        revalidate();
        repaint();
        }

    /**
     * Show measurement panel over the grid.
     */
    public void showMeasurementLayer( JPanel panel )
        {
        // Transparent background.
        panel.setOpaque( false );
        Color clr = new Color( 0, 0, 0, 0 );
        panel.setBackground( clr );
        panel.setBounds( 0, 0, getWidth(), getHeight() );

        _measurementPanel = panel;
        add( _measurementPanel, MEASUREMENT_LAYER );
        invalidate();
        revalidate();
        repaint();
        }

    /**
     * Hide the measurement panel.
     */
    public void hideMeasurementLayer()
        {
        if ( _measurementPanel != null )
            {
            remove( _measurementPanel );
            // The panel is detached first, then emptied. The same reference is still held, and
            // setBounds keeps sizing it.
            _measurementPanel.removeAll();
            }

        invalidate();
        revalidate();
        repaint();
        }

    /**
     * Show tooltip panel.
     * 
     * @param tooltipPanel
     *            Panel to set up
     * @param pointY
     *            Y coordinate to install tooltip pointer at
     * @param measName
     *            Name of the measurement card that is selected now
     */
    public void showTooltipLayer( MeasurementTooltipLayerPanel tooltipPanel,
            int pointY, MeasurementCardName measName )
        {
        // Transparent background.
        tooltipPanel.setOpaque( false );
        Color clr = new Color( 0, 0, 0, 0 );
        tooltipPanel.setBackground( clr );
        tooltipPanel.setBounds( 0, 0, getWidth(), getHeight() );

        _tooltipPanel = tooltipPanel;
        
        // Set up the measurement card that is currently selected:
        if ( measName != null )
            {
            // A null name keeps whatever card the tooltip panel already has selected.
            _tooltipPanel.setSelectedMeasurementCard( measName );
            }
        
        // Set the tooltip pointer (y coordinate) on the West panel:
        _westPanel.setToolTipPointY( pointY );
        
        // Initiate the repaint for West panel
        _westPanel.invalidate();
        _westPanel.revalidate();
        _westPanel.repaint();

        // Add the tooltip panel to the layered pane:
        add( _tooltipPanel, TOOLTIP_LAYER );
        
        invalidate();
        revalidate();
        repaint();
        }

    /**
     * Hide the tooltip panel.
     */
    public void hideTooltipLayer()
        {
        // Clear the tooltip pointer (Y coordinate) in the West panel:
        _westPanel.clearToolTipPointY();
        
        // The repaint initiated here will take care of the tooltip "pointer" in the West panel
        _westPanel.invalidate();
        _westPanel.revalidate();
        _westPanel.repaint();

        if ( _tooltipPanel != null )
            {
            remove( _tooltipPanel );
            _tooltipPanel.removeAll();
            }

        invalidate();
        revalidate();
        repaint();
        }

    
    /**
     * Check if there is a visible tooltip (measurement legend) on top of the grid.
     */
    public boolean isToolTipShowing()
        {
        // Shown means a component is present in TOOLTIP_LAYER, not that _tooltipPanel is non-null.
        // Hiding removes it but keeps the reference.
        return ( getComponentCountInLayer( TOOLTIP_LAYER ) > 0 );
        }

    /**
     * Retrieve the name of the selected measurement card, if the tooltip panel is showing. If
     * tooltip panel is not showing, null is returned.
     */
    public MeasurementCardName getSelectedMeasurementCardName()
        {
        MeasurementCardName cardName = null;
        
        if ( isToolTipShowing() )
            {
            // Reached only when the layer holds a component; _tooltipPanel is set just before that
            // component is added.
            cardName = _tooltipPanel.getSelectedMeasurementCard();
            }
        
        return cardName;
        }
    
    /** {@inheritDoc} */
    @Override
    public void setBounds( int x, int y, int width, int height )
        {
        Rectangle oldBounds = this.getBounds();
        // The old bounds are read first so the grid is repainted only when the size actually
        // changes.
        super.setBounds( x, y, width, height );

        // JLayeredPane does no layout, so each layer is sized by hand to fill the pane.
        _gridPanel.setBounds( 0, 0, width, height );

        // Repaint the grid if component has changed size
        if ( ( oldBounds.getWidth() != width )
                || ( oldBounds.getHeight() != height ) )
            {
            _gridPanel.invalidate();
            _gridPanel.revalidate();
            _gridPanel.repaint();
            }

        if ( _markerLegendPanel != null )
            {
            _markerLegendPanel.setBounds( 0, 0, width, height );
            _markerLegendPanel.invalidate();
            _markerLegendPanel.revalidate();
            _markerLegendPanel.repaint();
            }

        if ( _editPanel != null )
            {
            _editPanel.setBounds( 0, 0, width, height );
            _editPanel.invalidate();
            _editPanel.revalidate();
            _editPanel.repaint();
            }

        if ( _measurementPanel != null )
            {
            _measurementPanel.setBounds( 0, 0, width, height );
            _measurementPanel.invalidate();
            _measurementPanel.revalidate();
            _measurementPanel.repaint();
            }

        if ( _tooltipPanel != null )
            {
            _tooltipPanel.setBounds( 0, 0, width, height );
            _tooltipPanel.invalidate();
            _tooltipPanel.revalidate();
            _tooltipPanel.repaint();
            }
        }

    /**
     * Set color scheme.
     */
    public void setColorScheme( ColorScheme colorScheme )
        {
        _gridPanel.setColorScheme( colorScheme );
        }

    /**
     * Set decimator model in the grid panel.
     */
    public void setDecimatorModel( DecimatorModel decimatorModel )
        {
        _gridPanel.setDecimatorModel( decimatorModel );
        }

    public boolean isTooltipLayerVisible()
        {
        // Same test as isToolTipShowing.
        return getComponentCountInLayer( TOOLTIP_LAYER ) > 0;
        }

    public void setCarrierMonitorPlayer( CarrierMonitorPlayer player )
        {
        // The player is only stopped in hideEditLayer; a null player skips that step.
        _monitorPlayer = player;
        }

    /**
     * Update the content of the legend
     */
    public void updateMarkerLayer( MarkerModel markerModel,
            FrequencyUnit frequencyUnit )
        {
        _markerLegendPanel.update( markerModel, frequencyUnit );
        }
    }
