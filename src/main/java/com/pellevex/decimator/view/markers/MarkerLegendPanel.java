/*
 * Shows a legend table for the five markers: a title row, one row for each marker whose style is
 * not OFF, and a summary line below them. update() runs two steps in order. ensureLayout adds or
 * drops MarkerLabels entries in _markerLabels to match the marker styles, and it rebuilds the
 * GridBag grid only when that set changed. updateValues then fills each row with a frequency and a
 * power worked out from the marker style. The TreeMap keeps its entries in ascending index order,
 * so rows always appear in marker order. The stored color scheme is applied to rows that are
 * created later.
 */
package com.pellevex.decimator.view.markers;

import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * This panel displays legend information for the markers.
 */
public class MarkerLegendPanel extends JPanel {

    private static final long serialVersionUID = 4493691686173598530L;

    private GridBagLayout _gridBagLayout = new GridBagLayout();

    // Key is marker number [0-4], value is a MarkerLabels object.
    private TreeMap<Integer, MarkerLabels> _markerLabels = new TreeMap<Integer, MarkerLabels>();

    /**
     * Applied to each row created by ensureLayout, so rows added before any setColorScheme call
     * use NORMAL.
     */
    private ColorScheme _colorScheme = ColorScheme.NORMAL;

    /**
     * Labels for the title row that ensureLayout places at grid row 1; setColorScheme recolors
     * them.
     */
    private MarkerTitleLabels _mtp1 = new MarkerTitleLabels();
    private MarkerTitleLabels _mtp2 = new MarkerTitleLabels();

    /**
     * Passed to each new MarkerLabels when a marker row is created.
     */
    private DecimatorPanel _dp = null;

    /**
     * Sits in the row after the last marker; updateValues sets its text to the cross-pol result or
     * clears it.
     */
    private JLabel summaryLabel = new JLabel();
    
    /**
     * The panel starts with no children; they are added only when the first update finds a marker
     * that is not OFF.
     */
    public MarkerLegendPanel(DecimatorPanel dp) {

        _dp = dp;

        this.setLayout(_gridBagLayout);

        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        
        Font f = summaryLabel.getFont();
        // Keeps the label's font family and style but sets the size to 30 points.
        Font f2 = new Font(f.getName(), f.getStyle(), 30);
        summaryLabel.setFont(f2);
        summaryLabel.setForeground(Color.green);
    }

    /**
     * Stores the scheme so rows created later get it, then recolors the title labels and every row
     * that exists now.
     */
    public void setColorScheme(ColorScheme colorScheme) {

        _colorScheme = colorScheme;

        _mtp1.setColorScheme(_colorScheme);
        _mtp2.setColorScheme(_colorScheme);

        Iterator<Map.Entry<Integer, MarkerLabels>> labels = _markerLabels.entrySet().iterator();
        while (labels.hasNext()) {
            Map.Entry<Integer, MarkerLabels> markerLabelsEntry = labels.next();
            MarkerLabels markerLabels = markerLabelsEntry.getValue();
            markerLabels.setColorScheme(colorScheme);
        }

        this.setBackground(colorScheme.getBackgroundColor());
    }

    /**
     * ensureLayout must run first so that every marker that is not OFF has a map entry before
     * updateValues walks the map.
     */
    public void update(final MarkerModel mm, FrequencyUnit unit) {

        // ensureLayout checks if the layout is consistent with the data. If not, it corrects it.
        ensureLayout(mm);

        // Update the information in each marker row and the summary info.
        updateValues(mm, unit);
    }

    // ensureLayout checks if the layout is consistent with the data. If not, it corrects it.
    private void ensureLayout(final MarkerModel mm) {

        // Set when any entry is added or removed; the grid is rebuilt only then, so most updates
        // only change label text.
        boolean layoutChanged = false;

        // Marker indexes are fixed at 0 to 4, and getMarkerMemoryModel is expected to return a
        // model for each of them.
        for (int i = 0; i < 5; i++) {

            Integer idx = new Integer(i);

            MarkerMemoryModel mmm = mm.getMarkerMemoryModel(i);

            // OFF drops the row; any other style (NORMAL, DELTA, COPOL_CROSSPOL or another) keeps
            // or creates one.
            if (mmm.getMarkerStyle() == MarkerStyle.OFF) {
                if (_markerLabels.containsKey(idx)) {
                    _markerLabels.remove(idx);
                    layoutChanged = true;
                }
            } else {
                if (!_markerLabels.containsKey(idx)) {
                    MarkerLabels ml = new MarkerLabels(_dp);
                    // A new row must get the scheme here, because setColorScheme only reaches rows
                    // that are already in the map.
                    ml.setColorScheme(_colorScheme);
                    _markerLabels.put(idx, ml);
                    layoutChanged = true;
                }
            }
        }

        if (layoutChanged) {

            // Removes every child, including the title row and the summary label, so everything is
            // re-added below in grid order.
            removeAll();

            // With no markers shown the panel stays empty: no title row and no summary.
            if (_markerLabels.size() > 0) {

                // Title row.

                this.add(_mtp1.getNumberLabel(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
                this.add(_mtp1.getImageLabel(), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
                this.add(_mtp1.getTypeLabel(), new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
                this.add(_mtp1.getFrequencyLabel(), new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
                this.add(_mtp1.getPowerLabel(), new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
                this.add(_mtp1.getBandPowerLabel(), new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
            }

            // Row 1 is the title row. The counter goes up before each marker, so with markers 0
            // and 3 shown the rows land on grid rows 2 and 3 and the summary on row 4.
            int row = 1;
            
            Iterator<Map.Entry<Integer, MarkerLabels>> labels = _markerLabels.entrySet().iterator();
            while (labels.hasNext()) {
            	
                Map.Entry<Integer, MarkerLabels> markerLabelsEntry = labels.next();
                MarkerLabels markerLabels = markerLabelsEntry.getValue();
                
                // col is reset to 1 for every entry, so the row check below always holds and each
                // marker gets its own grid row.
                int col = 1;

                if (col == 1) {
                	row += 1;
                }

                this.add(markerLabels.getNumberLabel(), new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
                
                // Columns 1 to 6 match the title columns: number, image, type, frequency, power
                // and band power.
                col += 1;
                
                this.add(markerLabels.getImageLabel(), new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
                
                col += 1;
                
                this.add(markerLabels.getTypeLabel(), new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));

                col += 1;

                this.add(markerLabels.getFrequencyLabel(), new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
                
                col += 1;
                
                this.add(markerLabels.getPowerLabel(), new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
                
                col += 1;
                
                this.add(markerLabels.getBandPowerLabel(), new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
       

            }
            
            if (_markerLabels.size() > 0) {

            	row += 1;

                // Spans 5 columns. weighty 1.0 gives this row all spare vertical space, which
                // keeps the rows above packed at the top.
                this.add(summaryLabel, new GridBagConstraints(1, row, 5, 1, 0.0, 1.0, GridBagConstraints.NORTH,
                		GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
            }            

            invalidate();
            // Re-runs layout, since the set of children changed after the panel may already be
            // showing.
            revalidate();
        }
    }

    /**
     * For each shown marker this sets freq and power by style and pushes them to its row. Both
     * stay null when the trace point or reference point is missing. It also collects the power
     * deltas of COPOL_CROSSPOL markers for the summary.
     */
    private void updateValues(final MarkerModel mm, FrequencyUnit unit) {
	
		// check if cross pol delta for C/No calculation
		Power crossPol1Power = null;
		// Filled by the first and the later COPOL_CROSSPOL markers that have a reference point;
		// null means none was found.
		Power crossPol2Power = null;
			
    	Iterator<Map.Entry<Integer, MarkerLabels>> labels = _markerLabels.entrySet().iterator();
        while (labels.hasNext()) {
        	
            Map.Entry<Integer, MarkerLabels> markerLabelsEntry = labels.next();
            Integer idx = markerLabelsEntry.getKey();

            // The key is auto-unboxed to an int index into the model.
            MarkerMemoryModel mmm = mm.getMarkerMemoryModel(idx);

            MarkerLabels ml = markerLabelsEntry.getValue();

            Frequency freq = null;
            Power power = null;

            // we never show "OFF" markers
            if (mmm.getMarkerStyle() == MarkerStyle.NORMAL) {
                TracePoint tp = mmm.getTracePoint();
                if (tp != null) {
                    // Rebuilds the frequency in the requested display unit.
                    freq = new Frequency(tp.getFrequency().getValue(unit), unit);
                    power = tp.getPower();
                }
            } else if (mmm.getMarkerStyle() == MarkerStyle.DELTA) {
                // DELTA style
                TracePoint tp = mmm.getTracePoint();
                if (tp != null) {
                    Frequency markerFrequency = tp.getFrequency();
                    Power markerPower = tp.getPower();

                    TracePoint referenceTracePoint = mmm.getReferenceTracePoint();
                    if (referenceTracePoint != null) {

                        Frequency referenceFrequency = referenceTracePoint.getFrequency();
                        Power referencePower = referenceTracePoint.getPower();

                        // The difference is taken in Hz and then converted; for example, a marker
                        // at 1,000,500 Hz against a reference at 1,000,000 Hz gives 500 Hz before
                        // conversion to unit.
                        Frequency deltaFrequency = new Frequency(markerFrequency.getValueHz() - referenceFrequency.getValueHz(),
                                FrequencyUnit.HZ);
                        freq = new Frequency(deltaFrequency.getValue(unit), unit);

                        // power is delta power
                        power = new Power(markerPower.getValue() - referencePower.getValue());
                    }
                }

            } else if (mmm.getMarkerStyle() == MarkerStyle.COPOL_CROSSPOL) {
            // like DELTA, but only the power is a delta
                TracePoint tp = mmm.getTracePoint();
                if (tp != null) {
                    Frequency markerFrequency = tp.getFrequency();
                    Power markerPower = tp.getPower();

                    TracePoint referenceTracePoint = mmm.getReferenceTracePoint();
                    if (referenceTracePoint != null) {

                        Power referencePower = referenceTracePoint.getPower();

                        // Unlike DELTA, the frequency stays absolute.
                        freq = new Frequency(markerFrequency.getValue(unit), unit);

                        // power is delta power
                        power = new Power(markerPower.getValue() - referencePower.getValue());
                        
                        // The first such marker in index order fills slot 1. Each later one
                        // overwrites slot 2, so with three such markers slot 2 holds the
                        // highest-indexed one.
                        if (crossPol1Power == null)
                        {
                        	crossPol1Power = power;
                        }
                        else
                        {
                        	crossPol2Power = power;
                        }
                    }
                }
            }
            
            // The shown number is one-based: index 0 appears as "1".
            ml.updateValues(Integer.toString(idx.intValue() + 1), mmm.getFrequencyImage(), mmm.getMarkerStyle(), mmm.getColor(), freq, power, mmm.getBandPower());
        }
        
        // check if cross pol delta power for C/No calculation
        if (crossPol1Power != null && crossPol2Power != null)
        {
			// The absolute difference, so order does not matter; deltas of 25 and 3 give 22.
			Power crossPolDelta = new Power(Math.abs(crossPol1Power.getValue() - crossPol2Power.getValue()));
			
			summaryLabel.setText("Cross Pol Delta C/No = " + crossPolDelta.toString() + " dB");
        }
        else
        {
        	// With fewer than two cross-pol deltas the summary is blanked, so a stale result does
        	// not linger.
        	summaryLabel.setText("");
        }
    }

}
