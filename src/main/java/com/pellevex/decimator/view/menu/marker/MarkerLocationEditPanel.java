package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.marker.MarkerTrace;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.FrequencyEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A concrete class extending the FrequencyEditPanel.  The purpose of this class
 * is to enable the use of the FrequencyEditPanel for editing marker locations.
 */
public class MarkerLocationEditPanel extends FrequencyEditPanel
{
    /** Serialization version identifier. */
    private static final long serialVersionUID = -6785538621185966009L;

    /** The decimator model */
    private DecimatorModel _decimatorModel;

    /** Indicates whether this represents the reference frequency (true) or the normal frequency (false) */
    private boolean _isReferenceFrequency = false;
    
    /** The index of the memory location holding settings for the marker */
    private int _markerIndex = 0;
    
    /**
     * MarkerLocationEditPanel constructor.
     * @param title - the dialog title
     * @param layeredGridPanel - the layered grid panel backing the edit frequency panel
     * @param decimator - the decimator
     * @param decimatorModel - the decimator model
     * @param settings - the application settings
     * @param displaySettings - the display settings
     * @param sessionId - the session identifier
     * @param isReferenceFrequency - true if the frequency represents a reference frequency
     * @param markerIndex - the index of the memory location holding settings for the marker
     */
    public MarkerLocationEditPanel(String title,
                                   LayeredGridPanel layeredGridPanel,
                                   Decimator decimator, 
                                   DecimatorModel decimatorModel, 
                                   Settings settings,
                                   Settings displaySettings,
                                   SessionId sessionId,
                                   boolean isReferenceFrequency,
                                   int markerIndex
                                   )
    {
        // superclass constructor
        super(title, layeredGridPanel, decimator, settings, displaySettings, sessionId);
        
        // The model and marker index are kept so that init() and the OK handler read the marker's
        // memory model again each time rather than holding on to a copy of its settings.
        _decimatorModel = decimatorModel;
        _isReferenceFrequency = isReferenceFrequency;
        _markerIndex = markerIndex;
        
        // add listener to the okay button
        _okButton.addActionListener(new ActionListener()
        {
            // Closing and firing the trace changed event happen inside the valid-number check, so
            // a cancelled or invalid entry never triggers a redraw.
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // get the validated value of the desired value text box; this will return
                // null if the value in the desired value text box is invalid
                Double desiredNumber = _desiredValue.getDouble();
                
                // An invalid entry does nothing: the edit layer stays open and no event fires, so
                // the user can correct the value.
                if (desiredNumber != null)
                {
                    // get the frequency units specified by the user
                    FrequencyUnit frequencyUnit = 
                        (FrequencyUnit)_unitsComboBox.getSelectedItem();
                    
                    // build the desired frequency from the user specified value and units
                    Frequency desiredFrequency = new Frequency(desiredNumber.doubleValue(), frequencyUnit);

                    // get the memory model corresponding to the marker
                    MarkerMemoryModel markerMemoryModel = 
                        _decimatorModel.getMarkerModel().getMarkerMemoryModel(_markerIndex);

                    Trace trace = null; // the trace the marker is placed on
                    
                    // get the marker style
                    MarkerStyle markerStyle = markerMemoryModel.getMarkerStyle();
                    
                    // In COPOL_CROSSPOL style the panel's reference/normal flag chooses the trace:
                    // the reference frequency is bounded by the active (CoPol) trace and the
                    // normal frequency by the CrossPol trace. The marker's own MarkerTrace setting
                    // is ignored in this style.
                    if (markerStyle == MarkerStyle.COPOL_CROSSPOL)
                    {
                        // the marker is referenced to both the CoPol and CrossPol traces
                        // determine if the reference or active frequency is being changed
                        if (_isReferenceFrequency == true)
                        {
                            // reference frequency; get CoPol (Active) trace
                            trace = _decimatorModel.getTraceModel().getActiveTraceModel().getTrace();
                        }
                        else
                        {
                            // get the CrossPol trace
                            trace = _decimatorModel.getTraceModel().getCrossPolTraceModel().getTrace();
                        }
                    }
                    else
                    {
                        // get the marker trace
                        MarkerTrace markerTrace = markerMemoryModel.getMarkerTrace();
                       
                        // get the trace corresponding to the marker trace
                        switch(markerTrace)
                        {
                            // ONE to FOUR map to trace memory indices 0 to 3, one below the number
                            // in the constant's name.
                            case CURRENT:
                                trace = _decimatorModel.getTraceModel().getActiveTraceModel().getTrace();
                                break;
                                
                            case CROSS_POL:
                                trace = _decimatorModel.getTraceModel().getCrossPolTraceModel().getTrace();
                                break;
                                
                            case ONE:
                                // Memory index 0 holds MarkerTrace.ONE; keep this offset by one in
                                // step with the constant names.
                                trace = _decimatorModel.getTraceModel().getTraceMemoryModel(0).getTrace();
                                break;

                            case TWO:
                                trace = _decimatorModel.getTraceModel().getTraceMemoryModel(1).getTrace();
                                break;

                            case THREE:
                                trace = _decimatorModel.getTraceModel().getTraceMemoryModel(2).getTrace();
                                break;

                            case FOUR:
                                trace = _decimatorModel.getTraceModel().getTraceMemoryModel(3).getTrace();
                                break;

                            default:
                                // do nothing
                                break;
                        }
                    }
                    // A MarkerTrace value with no case leaves trace null; the marker is then left
                    // unchanged, but the panel still closes and a trace changed event still fires.
                    if (trace != null)
                    {
                        // get the start and stop frequencies of the trace
                        Frequency startFrequency = trace.getTracePoint(0).getFrequency();
                        // Point 0 and the last point are taken as the lowest and highest
                        // frequencies, so the trace must hold at least one point and be in
                        // ascending frequency order for the clamping below to hold.
                        Frequency stopFrequency = trace.getTracePoint(trace.getNumPoints()-1).getFrequency();
                        
                        // Only values strictly between start and stop are snapped to a trace
                        // point; values outside are pinned to the end point but keep the user's
                        // units. For example, with a trace from 1 GHz to 2 GHz and 500 MHz
                        // entered, the result is 1000 MHz, not 1 GHz.
                        Frequency finalFrequency = null;    // the final frequency to use
                        
                        // determine which frequency to use; the frequency should be limited
                        // to the frequency range of the marker trace
                        if (desiredFrequency.getValueHz() < startFrequency.getValueHz())
                        {
                            // use the trace's start frequency; however, convert the frequency back
                            // to the user specified units
                            double value = startFrequency.getValue(desiredFrequency.getFrequencyUnit());
                            // Clamped values are rebuilt in the entered unit so the marker's
                            // stored unit matches what the user chose; init() later shows the
                            // frequency in that stored unit.
                            finalFrequency = new Frequency(value, desiredFrequency.getFrequencyUnit());
                        }
                        else if (desiredFrequency.getValueHz() > stopFrequency.getValueHz())
                        {
                            // use the trace's stop frequency; however, convert the frequency back
                            // to the user specified units
                            double value = stopFrequency.getValue(desiredFrequency.getFrequencyUnit());
                            finalFrequency = new Frequency(value, desiredFrequency.getFrequencyUnit());
                        }
                        else
                        {
                            // set the actual marker frequency as the nearest point in the trace near
                            // the specified frequency
                            finalFrequency = trace.getNearestPoint(desiredFrequency).getFrequency();
                        }
                        
                        // set the frequency/reference frequency of the marker
                        if (markerStyle == MarkerStyle.COPOL_CROSSPOL)
                        {
                            // In COPOL_CROSSPOL style both the reference and normal frequency are
                            // set to the same clamped value, whichever of the two this panel was
                            // opened for, so the two always move together.
                            markerMemoryModel.setReferenceFrequency(finalFrequency);
                            markerMemoryModel.setFrequency(finalFrequency);
                        }
                        else if (_isReferenceFrequency == true)
                        {
                            // Outside COPOL_CROSSPOL style only the frequency chosen at
                            // construction is changed; the other one keeps its value.
                            markerMemoryModel.setReferenceFrequency(finalFrequency);
                        }
                        else
                        {
                            markerMemoryModel.setFrequency(finalFrequency);
                        }
                    }
                    
                    // hide the edit panel
                    _layeredGridPanel.hideEditLayer();
                    
                    // fire a trace changed event
                    _decimatorModel.fireTraceChanged();
                }
            }
        });
    }

    /**
     * Initializes the values on the edit panel from the marker's frequency or
     * reference frequency, as specified at construction.
     */
    @Override
    public void init()
    {
        // the frequency to display (in edit text boxes)
        Frequency displayFrequency = null;
        
        // init() follows the same reference/normal flag as the OK handler, so the panel opens on
        // the value it will write back. In COPOL_CROSSPOL style both values are kept equal, so
        // either one gives the same display.
        if (_isReferenceFrequency == true)
        {
            // display the reference frequency
            displayFrequency = _decimatorModel.getMarkerModel().getMarkerMemoryModel(_markerIndex).getReferenceFrequency();
        }
        else
        {
            // display the marker frequency
            displayFrequency = _decimatorModel.getMarkerModel().getMarkerMemoryModel(_markerIndex).getFrequency();
        }
        
        // set the desired and actual values fields of the panel
        // as well as the desired frequency units combo box
        if (displayFrequency != null)
        {
            // The desired and actual fields both start at the stored frequency in its own unit; if
            // the marker has no frequency set, the fields keep whatever they held before.
            _desiredValue.setText(displayFrequency.toValueString(displayFrequency.getFrequencyUnit()));
            // The combo box must hold FrequencyUnit items, since the OK handler casts the selected
            // item back to FrequencyUnit.
            _unitsComboBox.setSelectedItem(displayFrequency.getFrequencyUnit());
            
            _actualValue.setText(displayFrequency.toValueString(displayFrequency.getFrequencyUnit()));
            _actualUnits.setText(displayFrequency.getFrequencyUnit().toString());
        }
    }       
}
