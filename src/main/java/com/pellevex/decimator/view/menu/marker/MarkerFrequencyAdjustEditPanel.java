/*
 * Steps one marker, or its reference marker, one point at a time along a trace when the user
 * presses the < and > buttons, and lays those buttons out among translucent filler panels.
 * setMenuItemPanel wires each button to moveToPrevious or moveToNext. Each of these picks a trace
 * through getTrace, asks TraceSearcher for the adjacent point starting from the marker's stored
 * point, writes the new frequency and point into the marker's MarkerMemoryModel, and then fires a
 * trace change on the DecimatorModel. In co-pol/cross-pol style, moving either marker also moves
 * the other to the same point. init and commit are empty, so the panel acts only through its
 * buttons.
 */
package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.marker.MarkerTrace;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.trace.TraceSearcher;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.MenuItemEditPanel;
import com.pellevex.decimator.view.menu.MenuItemPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MarkerFrequencyAdjustEditPanel extends MenuItemEditPanel
{
    private static final long    serialVersionUID   = -2704411217068336087L;

    protected MenuItemPanel      _menuItemPanel;
    protected JButton            _previousButton;
    protected JButton            _nextButton;
    /**
     * Selects which MarkerMemoryModel in the marker model this panel edits. It is looked up again
     * on every move and trace choice rather than cached, so each press acts on the model's current
     * entry for this index.
     */
    private int                  _markerIndex;
    /**
     * Chooses whether the buttons move the reference position (getReferenceTracePoint and
     * setReferenceTracePoint) or the marker's own position (getTracePoint and setTracePoint).
     */
    private boolean              _isReference       = false;
    /**
     * Supplies both the trace to search and the marker state, and receives the fireTraceChanged
     * notification after a move.
     */
    private DecimatorModel       _decimatorModel;

    public MarkerFrequencyAdjustEditPanel(String code, Decimator decimator, DecimatorModel decimatorModel, Settings liveSettings, Settings desiredSettings, SessionId sessionId, int markerIndex, boolean isReference)
    {
        super(code, decimator, liveSettings, desiredSettings, sessionId);

        // The grid is five columns wide. Row 0 holds a filler over columns 0 to 3 and the X label
        // in column 4. Row 1 holds a narrow filler, the < and > buttons in columns 1 and 2, and a
        // filler over columns 3 and 4. Row 3 holds a filler across all five columns.
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // The panel's white background has alpha 150 and each filler uses green with alpha 100, so
        // both are partly see-through; setOpaque(true) still makes Swing paint these backgrounds.
        setBackground(new Color(255, 255, 255, 150));
        setOpaque(true);

        setForeground(Color.GREEN);

        GridBagConstraints panel1Constraints = new GridBagConstraints();
        JPanel panel1 = new JPanel();
        panel1.setOpaque(true);
        panel1.setBackground(new Color(0, 255, 0, 100));
        panel1.setForeground(Color.WHITE);

        panel1Constraints.gridx = 0;
        panel1Constraints.gridy = 0;
        panel1Constraints.gridwidth = 4;
        panel1Constraints.gridheight = 1;
        // weightx 1 gives the top row's spare width to the columns this filler spans, not to
        // column 4, so the X label keeps its preferred width.
        panel1Constraints.weightx = 1;
        panel1Constraints.fill = GridBagConstraints.BOTH;
        panel1.addMouseListener(_consumeMouseListener);
        add(panel1, panel1Constraints);

        GridBagConstraints xConstraints = new GridBagConstraints();
        _xLabel = new JLabel("X");
        _xLabel.setOpaque(true);
        _xLabel.setBackground(new Color(0, 255, 0, 100));
        _xLabel.setForeground(Color.WHITE);
        xConstraints.gridx = 4;
        xConstraints.gridy = 0;
        xConstraints.gridwidth = 1;
        xConstraints.gridheight = 1;
        xConstraints.fill = GridBagConstraints.BOTH;
        add(_xLabel, xConstraints);

        GridBagConstraints panel3Constraints = new GridBagConstraints();
        JPanel panel3 = new JPanel();
        // The 60 by 5 preferred size makes this filler the left margin of the button row. Its
        // 5-pixel height is below the buttons' 22, so the buttons set the row's height.
        panel3.setPreferredSize(new Dimension(60, 5));
        panel3.setOpaque(true);
        panel3.setBackground(new Color(0, 255, 0, 100));
        panel3.setForeground(Color.WHITE);
        panel3Constraints.gridx = 0;
        panel3Constraints.gridy = 1;
        panel3Constraints.gridwidth = 1;
        panel3Constraints.gridheight = 1;
        panel3Constraints.fill = GridBagConstraints.BOTH;
        panel3.addMouseListener(_consumeMouseListener);
        add(panel3, panel3Constraints);

        GridBagConstraints previous = new GridBagConstraints();
        _previousButton = new JButton();
        _previousButton.setText("<");
        _previousButton.setToolTipText("Move marker to previous point");
        // Both buttons ask for 40 by 22 pixels, and fill BOTH lets them stretch if their cells
        // grow.
        _previousButton.setPreferredSize(new Dimension(40, 22));
        previous.gridx = 1;
        previous.gridy = 1;
        previous.gridwidth = 1;
        previous.gridheight = 1;
        previous.insets = new Insets(0, 0, 0, 0);
        previous.fill = GridBagConstraints.BOTH;
        add(_previousButton, previous);

        GridBagConstraints next = new GridBagConstraints();
        _nextButton = new JButton();
        _nextButton.setText(">");
        _nextButton.setToolTipText("Move marker to next point");
        _nextButton.setPreferredSize(new Dimension(40, 22));
        next.gridx = 2;
        next.gridy = 1;
        next.gridwidth = 1;
        next.gridheight = 1;
        next.insets = new Insets(0, 0, 0, 0);
        next.fill = GridBagConstraints.BOTH;
        add(_nextButton, next);

        GridBagConstraints panel4Constraints = new GridBagConstraints();
        JPanel panel4 = new JPanel();
        panel4.setOpaque(true);
        panel4.setBackground(new Color(0, 255, 0, 100));
        panel4.setForeground(Color.WHITE);
        panel4Constraints.gridx = 3;
        panel4Constraints.gridy = 1;
        panel4Constraints.gridwidth = 2;
        panel4Constraints.gridheight = 1;
        panel4Constraints.fill = GridBagConstraints.BOTH;
        panel4.addMouseListener(_consumeMouseListener);
        add(panel4, panel4Constraints);

        GridBagConstraints panel5Constraints = new GridBagConstraints();
        JPanel panel5 = new JPanel();
        panel5.setOpaque(true);
        panel5.setBackground(new Color(0, 255, 0, 100));
        panel5.setForeground(Color.WHITE);
        panel5Constraints.gridx = 0;
        panel5Constraints.gridy = 3;
        panel5Constraints.gridwidth = 5;
        panel5Constraints.gridheight = 1;
        panel5Constraints.weightx = 1;
        // Every other component has weighty 0, so this bottom filler takes all spare height and
        // the rows above stay at their preferred sizes at the top.
        panel5Constraints.weighty = 1;
        panel5Constraints.fill = GridBagConstraints.BOTH;
        panel5.addMouseListener(_consumeMouseListener);
        add(panel5, panel5Constraints);

        // The marker index, reference flag and model are stored only after the layout is built.
        // Nothing in the constructor reads them, and the buttons get their listeners later in
        // setMenuItemPanel.
        _markerIndex = markerIndex;
        _isReference = isReference;

        _decimatorModel = decimatorModel;
    }

    /**
     * Empty because there is no pending value to load; each button press changes the marker model
     * at once.
     */
    @Override
    public void init()
    {
    }

    /**
     * Picks the trace the marker moves along. In co-pol/cross-pol style only _isReference decides,
     * whatever MarkerTrace says: the reference marker walks the active trace and the other marker
     * walks the cross-pol trace. Otherwise MarkerTrace maps CURRENT and CROSS_POL to those same
     * traces and ONE to FOUR to trace memories 0 to 3. A MarkerTrace value with no case leaves the
     * result null, which the move methods treat as nothing to move along.
     */
    private Trace getTrace()
    {
        Trace result = null;

        MarkerMemoryModel markerMemoryModel = _decimatorModel.getMarkerModel().getMarkerMemoryModel(_markerIndex);
        MarkerTrace markerTrace = markerMemoryModel.getMarkerTrace();

        if (markerMemoryModel.getMarkerStyle() == MarkerStyle.COPOL_CROSSPOL)
        {
            if (_isReference)
            {
                result = _decimatorModel.getTraceModel().getActiveTraceModel().getTrace();
            }
            else
            {
                result = _decimatorModel.getTraceModel().getCrossPolTraceModel().getTrace();
            }
        }
        else
        {
            switch (markerTrace)
            {
                case CURRENT:
                    result = _decimatorModel.getTraceModel().getActiveTraceModel().getTrace();
                    break;

                case CROSS_POL:
                    result = _decimatorModel.getTraceModel().getCrossPolTraceModel().getTrace();
                    break;

                case ONE:
                    result = _decimatorModel.getTraceModel().getTraceMemoryModel(0).getTrace();
                    break;

                case TWO:
                    result = _decimatorModel.getTraceModel().getTraceMemoryModel(1).getTrace();
                    break;

                case THREE:
                    result = _decimatorModel.getTraceModel().getTraceMemoryModel(2).getTrace();
                    break;

                case FOUR:
                    result = _decimatorModel.getTraceModel().getTraceMemoryModel(3).getTrace();
                    break;
            }
        }

        return result;
    }

    /**
     * Empty for the same reason as init: the button handlers apply moves directly.
     */
    @Override
    public void commit()
    {
    }

    /**
     * Moves the selected marker one point back along getTrace's trace, starting from the point
     * stored in the marker model. If previousPoint returns null, the model is left unchanged and
     * no trace change is fired.
     */
    private void moveToPrevious()
    {
        Trace trace = getTrace();
        if (trace != null)
        {
            MarkerMemoryModel markerMemoryModel = _decimatorModel.getMarkerModel().getMarkerMemoryModel(_markerIndex);

            MarkerStyle markerStyle = markerMemoryModel.getMarkerStyle();

            // The reference branch starts from the reference point and writes it back; the else
            // branch does the same with the marker's own point. Frequency and point are always
            // written together, so both fields describe the same sample.
            if (_isReference)
            {
                TracePoint testPoint = TraceSearcher.previousPoint(trace, markerMemoryModel.getReferenceTracePoint());

                if (testPoint != null)
                {
                    markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                    markerMemoryModel.setReferenceTracePoint(testPoint);

                    // In co-pol/cross-pol style the other position gets the same point. For
                    // example, when the reference steps back to a point, the marker's frequency
                    // and trace point are set to that point too, which keeps the two markers at
                    // one frequency.
                    if (markerStyle == MarkerStyle.COPOL_CROSSPOL)
                    {
                        markerMemoryModel.setFrequency(testPoint.getFrequency());
                        markerMemoryModel.setTracePoint(testPoint);
                    }

                    // Fired only after a successful move, so views redraw the marker at its new
                    // position.
                    _decimatorModel.fireTraceChanged();
                }
            }
            else
            {
                TracePoint testPoint = TraceSearcher.previousPoint(trace, markerMemoryModel.getTracePoint());

                if (testPoint != null)
                {
                    markerMemoryModel.setFrequency(testPoint.getFrequency());
                    markerMemoryModel.setTracePoint(testPoint);

                    if (markerStyle == MarkerStyle.COPOL_CROSSPOL)
                    {
                        markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                        markerMemoryModel.setReferenceTracePoint(testPoint);
                    }
                    _decimatorModel.fireTraceChanged();
                }
            }
        }
    }

    /**
     * Works like moveToPrevious but uses TraceSearcher.nextPoint; the same null handling and
     * co-pol/cross-pol pairing apply.
     */
    private void moveToNext()
    {
        Trace trace = getTrace();
        if (trace != null)
        {
            MarkerMemoryModel markerMemoryModel = _decimatorModel.getMarkerModel().getMarkerMemoryModel(_markerIndex);

            MarkerStyle markerStyle = markerMemoryModel.getMarkerStyle();

            if (_isReference)
            {
                TracePoint testPoint = TraceSearcher.nextPoint(trace, markerMemoryModel.getReferenceTracePoint());

                if (testPoint != null)
                {
                    markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                    markerMemoryModel.setReferenceTracePoint(testPoint);

                    if (markerStyle == MarkerStyle.COPOL_CROSSPOL)
                    {
                        markerMemoryModel.setFrequency(testPoint.getFrequency());
                        markerMemoryModel.setTracePoint(testPoint);
                    }

                    _decimatorModel.fireTraceChanged();
                }
            }
            else
            {
                TracePoint testPoint = TraceSearcher.nextPoint(trace, markerMemoryModel.getTracePoint());

                if (testPoint != null)
                {
                    markerMemoryModel.setFrequency(testPoint.getFrequency());
                    markerMemoryModel.setTracePoint(testPoint);

                    if (markerStyle == MarkerStyle.COPOL_CROSSPOL)
                    {
                        markerMemoryModel.setReferenceFrequency(testPoint.getFrequency());
                        markerMemoryModel.setReferenceTracePoint(testPoint);
                    }
                    _decimatorModel.fireTraceChanged();
                }
            }
        }
    }

    /**
     * Listeners are attached here rather than in the constructor, so the buttons do nothing until
     * a MenuItemPanel is set. Each call adds one more listener to each button.
     */
    @Override
    public void setMenuItemPanel(MenuItemPanel panel)
    {
        super.setMenuItemPanel(panel);

        _previousButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                moveToPrevious();
            }
        });

        _nextButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                moveToNext();
                // This notification runs after moveToNext whether or not a next point was found. A
                // press of > therefore always fires at least one trace change, and two when the
                // marker moved.
                _decimatorModel.fireTraceChanged();
            }
        });
    }
}
