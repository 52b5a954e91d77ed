/*
 * Offers a combo box of marker functions and, on commit, applies the chosen one to a single marker
 * or to its reference marker. commit picks the marker's trace from its MarkerTrace and then acts
 * in one of two ways. It either moves marker positions through TraceSearcher peak searches, or it
 * turns the marker's frequency or power into a new center frequency or reference level. That new
 * setting is sent through the Decimator controller and also written to the desired settings. In
 * co-pol/cross-pol style, searches by the non-reference marker run on the cross-pol trace, and the
 * next-peak searches write a found point to both marker positions. init puts the choice back to
 * NOTHING without running commit.
 */
package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerFunction;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.marker.MarkerTrace;
import com.pellevex.decimator.model.settings.AutoYaxis;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.trace.TraceSearcher;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class MarkerFunctionEditPanel extends ComboBoxEditPanel
{
    private static final long  serialVersionUID = -2704411217068336087L;

    /**
     * Gives commit both the traces to search and the marker models, and receives the final
     * fireTraceChanged.
     */
    private DecimatorModel     _decimatorModel;
    /**
     * Picks the MarkerMemoryModel that commit acts on.
     */
    private int                _markerIndex;
    /**
     * Picks whether functions read and write the reference position or the marker's own position.
     */
    private boolean            _isReference     = false;

    public MarkerFunctionEditPanel(String code, Decimator decimator, DecimatorModel decimatorModel, Settings liveSettings, Settings desiredSettings, SessionId sessionId, int markerIndex, boolean isReference)
    {
        super(code, decimator, liveSettings, desiredSettings, sessionId);

        _decimatorModel = decimatorModel;
        _markerIndex = markerIndex;
        _isReference = isReference;

        // NOTHING gives a neutral choice. commit has no case for it, so selecting it only fires a
        // trace change.
        _desiredCombobox.addItem(MarkerFunction.NOTHING);
        _desiredCombobox.addItem(MarkerFunction.PEAK_SEARCH);
        _desiredCombobox.addItem(MarkerFunction.MARKER_TO_CENTER_FREQUENCY);
        _desiredCombobox.addItem(MarkerFunction.MARKER_TO_REFERENCE_LEVEL);
        _desiredCombobox.addItem(MarkerFunction.NEXT_PEAK_RIGHT);
        _desiredCombobox.addItem(MarkerFunction.NEXT_PEAK_LEFT);
        _desiredCombobox.addItem(MarkerFunction.NEXT_LOWER_PEAK);
    }

    @Override
    public void init()
    {
        // The commit listener is detached while the selection is reset, so going back to NOTHING
        // does not itself run commit. It is reattached afterwards so the user's next choice
        // commits.
        removeCommitActionListener();
        _desiredCombobox.setSelectedItem(MarkerFunction.NOTHING);
        addCommitActionListener();
    }

    /**
     * Applies the selected MarkerFunction once. If the marker's trace is null, nothing changes and
     * no trace change is fired. Otherwise fireTraceChanged runs at the end for every function.
     */
    @Override
    public void commit()
    {
        // trace stays null if MarkerTrace matches no case below, and that skips every function.
        Trace trace = null;
        // Searched by the non-reference marker when the style is co-pol/cross-pol.
        Trace crossPolTrace = _decimatorModel.getTraceModel().getCrossPolTraceModel().getTrace();

        MarkerMemoryModel markerMemoryModel = _decimatorModel.getMarkerModel().getMarkerMemoryModel(_markerIndex);
        MarkerTrace markerTrace = markerMemoryModel.getMarkerTrace();

        // Unlike MarkerFrequencyAdjustEditPanel.getTrace, this switch ignores the marker style.
        // MarkerTrace alone picks the trace: CURRENT and CROSS_POL map to the active and cross-pol
        // traces, and ONE to FOUR map to trace memories 0 to 3.
        switch (markerTrace)
        {
            case CURRENT:
                trace = _decimatorModel.getTraceModel().getActiveTraceModel().getTrace();
                break;

            case CROSS_POL:
                trace = _decimatorModel.getTraceModel().getCrossPolTraceModel().getTrace();
                break;

            case ONE:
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
        }

        // Computed once and used by PEAK_SEARCH and the three next-peak functions to decide which
        // trace to search and whether both marker positions move.
        boolean isCrossPolar = (markerMemoryModel.getMarkerStyle() == MarkerStyle.COPOL_CROSSPOL);

        if (trace != null)
        {
            // The cast relies on the combo box holding MarkerFunction values, which are the only
            // items this class adds.
            MarkerFunction markerFunction = (MarkerFunction) _desiredCombobox.getSelectedItem();

            switch (markerFunction)
            {
                case PEAK_SEARCH:
                    // In co-pol/cross-pol style, the reference marker searches its own trace while
                    // the other marker searches crossPolTrace. Outside that style, the selected
                    // marker searches its own trace and only its own position is written. The
                    // peakSearch result is read directly, so it must return a point for any trace
                    // reached here.
                    if (isCrossPolar)
                    {
                        if (_isReference)
                        {
                            // peak search the marker's trace
                            TracePoint testPoint = TraceSearcher.peakSearch(trace);

                            // Set the current marker to same frequency as
                            // reference marker. This will align them vertically
                            // on the screen.
                            markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                            markerMemoryModel.setReferenceTracePoint(testPoint);
                            markerMemoryModel.setFrequency(testPoint.getFrequency());
                        }
                        else
                        {
                            // peak search on the cross-pol trace
                            TracePoint testPoint = TraceSearcher.peakSearch(crossPolTrace);
                            // Set the reference marker to same frequency as peak
                            // in cross-pol trace and move current marker to
                            // same location. This will align them vertically on
                            // the screen.
                            markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                            markerMemoryModel.setFrequency(testPoint.getFrequency());
                            markerMemoryModel.setTracePoint(testPoint);
                        }
                    }
                    else // NOT cross-polar
                    {
                        TracePoint testPoint = TraceSearcher.peakSearch(trace);
                        if (_isReference)
                        {
                            markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                            markerMemoryModel.setReferenceTracePoint(testPoint);
                        }
                        else
                        {
                            markerMemoryModel.setFrequency(testPoint.getFrequency());
                            markerMemoryModel.setTracePoint(testPoint);
                        }
                    }
                    break;

                case MARKER_TO_CENTER_FREQUENCY:
                    // Use the units of the desired setting so we always use the same units.
                    CenterFrequency desiredCenterFrequency = (CenterFrequency) _decimatorModel.getDesiredSettings().getSetting(SettingKey.CENTER_FREQUENCY);
                    // The copy is used only to read the unit. The marker frequency is then
                    // expressed in that unit, so the new CenterFrequency uses the same unit as the
                    // existing desired value.
                    FrequencyUnit desiredUnit = new CenterFrequency(desiredCenterFrequency).getFrequencyUnit();

                    // Essentially the marker to center function can be
                    // interpreted as setting the center frequency to the same
                    // value as the current marker.
                    CenterFrequency centerFrequency = null;
                    // _isReference decides which frequency becomes the center: the reference
                    // frequency or the marker's own frequency.
                    if (_isReference)
                    {
                        centerFrequency = new CenterFrequency(markerMemoryModel.getReferenceFrequency().getValue(desiredUnit), desiredUnit);
                    }
                    else
                    {
                        centerFrequency = new CenterFrequency(markerMemoryModel.getFrequency().getValue(desiredUnit), desiredUnit);
                    }

                    // Update desired model directly so its effects show in UI
                    // right away.
                    _decimator.setSetting(centerFrequency, _decimatorModel.getDesiredSettings(), _sessionId);
                    _decimatorModel.getDesiredSettings().setSetting(centerFrequency, true);
                    break;

                case MARKER_TO_REFERENCE_LEVEL:
                    // Get the power of the marker and use that for setting the
                    // new reference level
                    double markerPower = markerMemoryModel.getTracePoint().getPower().getValue();
                    if (_isReference)
                    {
                        markerPower = markerMemoryModel.getReferenceTracePoint().getPower().getValue();
                    }

                    // The power value passes straight through as the new level. For example, a
                    // marker reading -42.5 gives a reference level of -42.5.
                    ReferenceLevel referenceLevel = new ReferenceLevel(markerPower);
                    // Turn off autoYAxis so reference level setting takes
                    // effect.
                    AutoYaxis autoYaxis = new AutoYaxis(false);
                    // Update desired model directly so its effects show in UI
                    // right away.
                    _decimatorModel.getDesiredSettings().setSetting(autoYaxis, true);

                    // AutoYaxis off is written to the desired settings before the reference level
                    // is sent. Automatic scaling is therefore already off when the new level
                    // reaches the controller and the desired settings.
                    _decimator.setSetting(referenceLevel, _decimatorModel.getDesiredSettings(), _sessionId);
                    _decimatorModel.getDesiredSettings().setSetting(referenceLevel, true);
                    break;

                // The three next-peak functions share one pattern. Each starts from the selected
                // position, searches with TraceSearcher, and writes frequency and point only on a
                // non-null result; a null result leaves the marker where it is. In
                // co-pol/cross-pol style, both positions are set to the found point.
                case NEXT_PEAK_RIGHT:
                    if (isCrossPolar)
                    {
                        if (_isReference)
                        {
                            TracePoint startPoint = markerMemoryModel.getReferenceTracePoint();

                            // In this style the reference marker searches the marker's own trace,
                            // not crossPolTrace, and then pulls the other position onto the same
                            // point.
                            TracePoint testPoint = TraceSearcher.nextLocalPeakRight(trace, startPoint);

                            if (testPoint != null)
                            {
                                markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                                markerMemoryModel.setReferenceTracePoint(testPoint);

                                markerMemoryModel.setFrequency(testPoint.getFrequency());
                                markerMemoryModel.setTracePoint(testPoint);
                            }
                        }
                        else
                        {
                            TracePoint startPoint = markerMemoryModel.getTracePoint();
                            // The start point is the marker's stored point, but the search runs on
                            // crossPolTrace. The reference position follows to whatever point
                            // nextLocalPeakRight returns there.
                            TracePoint testPoint = TraceSearcher.nextLocalPeakRight(crossPolTrace, startPoint);

                            if (testPoint != null)
                            {
                                markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                                markerMemoryModel.setReferenceTracePoint(testPoint);

                                markerMemoryModel.setFrequency(testPoint.getFrequency());
                                markerMemoryModel.setTracePoint(testPoint);
                            }
                        }

                    }
                    else
                    {
                        // Outside co-pol/cross-pol style only the selected position moves; the
                        // other keeps its frequency and point.
                        if (_isReference)
                        {
                            TracePoint startPoint = markerMemoryModel.getReferenceTracePoint();
                            TracePoint testPoint = TraceSearcher.nextLocalPeakRight(trace, startPoint);

                            if (testPoint != null)
                            {
                                markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                                markerMemoryModel.setReferenceTracePoint(testPoint);
                            }
                        }
                        else
                        {
                            TracePoint startPoint = markerMemoryModel.getTracePoint();
                            TracePoint testPoint = TraceSearcher.nextLocalPeakRight(trace, startPoint);
                            if (testPoint != null)
                            {
                                markerMemoryModel.setFrequency(testPoint.getFrequency());
                                markerMemoryModel.setTracePoint(testPoint);
                            }
                        }
                    }
                    break;

                // Same structure as NEXT_PEAK_RIGHT, with nextLocalPeakLeft as the search.
                case NEXT_PEAK_LEFT:
                    if (isCrossPolar)
                    {
                        if (_isReference)
                        {
                            TracePoint startPoint = markerMemoryModel.getReferenceTracePoint();
                            TracePoint testPoint = TraceSearcher.nextLocalPeakLeft(trace, startPoint);
                            if (testPoint != null)
                            {
                                markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                                markerMemoryModel.setReferenceTracePoint(testPoint);

                                markerMemoryModel.setFrequency(testPoint.getFrequency());
                                markerMemoryModel.setTracePoint(testPoint);
                            }
                        }
                        else
                        {
                            TracePoint startPoint = markerMemoryModel.getTracePoint();
                            TracePoint testPoint = TraceSearcher.nextLocalPeakLeft(crossPolTrace, startPoint);
                            if (testPoint != null)
                            {
                                markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                                markerMemoryModel.setReferenceTracePoint(testPoint);

                                markerMemoryModel.setFrequency(testPoint.getFrequency());
                                markerMemoryModel.setTracePoint(testPoint);
                            }
                        }
                    }
                    else
                    {
                        if (_isReference)
                        {
                            TracePoint startPoint = markerMemoryModel.getReferenceTracePoint();
                            TracePoint testPoint = TraceSearcher.nextLocalPeakLeft(trace, startPoint);

                            if (testPoint != null)
                            {
                                markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                                markerMemoryModel.setReferenceTracePoint(testPoint);
                            }
                        }
                        else
                        {
                            TracePoint startPoint = markerMemoryModel.getTracePoint();
                            TracePoint testPoint = TraceSearcher.nextLocalPeakLeft(trace, startPoint);

                            if (testPoint != null)
                            {
                                markerMemoryModel.setFrequency(testPoint.getFrequency());
                                markerMemoryModel.setTracePoint(testPoint);
                            }
                        }
                    }
                    break;

                // Same structure again, with nextLowerPeak, which also starts from the selected
                // position's current point.
                case NEXT_LOWER_PEAK:
                    if (isCrossPolar)
                    {
                        if (_isReference)
                        {
                            TracePoint startPoint = markerMemoryModel.getReferenceTracePoint();
                            TracePoint testPoint = TraceSearcher.nextLowerPeak(trace, startPoint);
                            if (testPoint != null)
                            {
                                markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                                markerMemoryModel.setReferenceTracePoint(testPoint);

                                markerMemoryModel.setFrequency(testPoint.getFrequency());
                                markerMemoryModel.setTracePoint(testPoint);
                            }
                        }
                        else
                        {
                            TracePoint startPoint = markerMemoryModel.getTracePoint();
                            TracePoint testPoint = TraceSearcher.nextLowerPeak(crossPolTrace, startPoint);
                            if (testPoint != null)
                            {
                                markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                                markerMemoryModel.setReferenceTracePoint(testPoint);

                                markerMemoryModel.setFrequency(testPoint.getFrequency());
                                markerMemoryModel.setTracePoint(testPoint);
                            }
                        }

                    }
                    else
                    {
                        if (_isReference)
                        {
                            TracePoint startPoint = markerMemoryModel.getReferenceTracePoint();
                            TracePoint testPoint = TraceSearcher.nextLowerPeak(trace, startPoint);

                            if (testPoint != null)
                            {
                                markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                                markerMemoryModel.setReferenceTracePoint(testPoint);
                            }
                        }
                        else
                        {
                            TracePoint startPoint = markerMemoryModel.getTracePoint();
                            TracePoint testPoint = TraceSearcher.nextLowerPeak(trace, startPoint);

                            if (testPoint != null)
                            {
                                markerMemoryModel.setFrequency(testPoint.getFrequency());
                                markerMemoryModel.setTracePoint(testPoint);
                            }
                        }
                    }

                    break;
            }

            // Runs after every function, including NOTHING and the two settings functions, so
            // views redraw whenever commit finds a non-null trace.
            _decimatorModel.fireTraceChanged();
        }
    }
}
