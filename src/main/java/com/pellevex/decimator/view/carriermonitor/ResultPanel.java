/*
 * Lays out one analysis result as a grid: a title across the top row, the vertical scale beside
 * the plot in the middle row, and a filler panel beside the time scale in the bottom row. Zooming
 * in doubles the preferred width of the plot and the time scale together and, once zoomed, wraps
 * each of them in its own scroll pane. Only the time scale pane shows a scroll bar, and a listener
 * on it drives the plot pane's horizontal position so the two scroll as one. The zoom level field
 * decides, in each relayout call, whether a panel sits in a scroll pane or directly in the grid,
 * so it must be changed before those calls. Loading another day is handed to the plot's analysis,
 * and resetting the zoom is handed to the panels' own resetSize methods.
 */
package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisResult;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * 
 * This panel consists of a title panel, plot panel (which fills the horizontal
 * dimension as well), vertical scale panel (placed to the left of the plot
 * panel) and time scale panel (placed below the plot panel).
 * 
 * 
 */
public class ResultPanel extends JPanel implements Results, Trending {
    /**
     * Counts zoomIn calls since the last zoomExtents; 0 means the plot and time scale sit directly
     * in the grid, and any positive value means they sit inside scroll panes.
     */
    private int zoomLevel = 0;
    private static final long serialVersionUID = 1L;

    private AnalysisTitleLabel analysisTitleLabel;

    /**
     * Holds the plot while zoomed; it never shows scroll bars and is moved only by the listener on
     * the time scale scroll bar.
     */
    private final JScrollPane plotScrollPane = new JScrollPane();
    private final AnalysisHistoricalPlotPanel analysisHistoricalPlotPanel;

    /**
     * Holds the time scale while zoomed; its horizontal scroll bar is the visible one, and its
     * value is copied to the plot pane.
     */
    private final JScrollPane timeScaleScrollPane = new JScrollPane();
    private final AnalysisTimeScalePanel timeScalePanel;

    private AnalysisVerticalScalePanel verticalScalePanel;
    /**
     * Occupies column 0 of the bottom row, under the vertical scale and beside the time scale.
     */
    private final BottomLeftPanel bl = new BottomLeftPanel();

    public ResultPanel(AnalysisTitleLabel title,
            AnalysisHistoricalPlotPanel analysisHistoricalPlotPanel,
            AnalysisTimeScalePanel timeScalePanel,
            AnalysisVerticalScalePanel verticalScalePanel) {
        super();

        // The scroll panes are configured first, so the synchronizing listener is already attached
        // before any panel can be placed in them.
        initScrollPanes();

        setLayout(new GridBagLayout());
        addTitle(title);

        addVerticalScale(verticalScalePanel);
        addBottomLeftPanel();
        // Each field is assigned just before its relayout call because that call reads it;
        // zoomLevel is still 0 here, so both panels are added directly to the grid.
        this.timeScalePanel = timeScalePanel;
        relayoutTimeScalePanel();
        this.analysisHistoricalPlotPanel = analysisHistoricalPlotPanel;
        relayoutPlotPanel();
    }

    /**
     * Places the title at column 0, row 0, spanning both columns, and keeps it for
     * getAnalysisTitleLabel.
     */
    public void addTitle(AnalysisTitleLabel title) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(title, gridBagConstraints);

        this.analysisTitleLabel = title;
    }
    
    public void addBottomLeftPanel() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(bl, gridBagConstraints);
    }

    /**
     * Places the scale at column 0, row 1, left of the plot; with no weight in column 0, spare
     * width goes to column 1.
     */
    public void addVerticalScale(AnalysisVerticalScalePanel verticalScalePanel) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(verticalScalePanel, gridBagConstraints);

        this.verticalScalePanel = verticalScalePanel;
    }

    public void initScrollPanes() {
        plotScrollPane.setBorder(BorderFactory.createEmptyBorder());
        plotScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        plotScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        timeScaleScrollPane.setBorder(BorderFactory.createEmptyBorder());
        timeScaleScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        timeScaleScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        timeScaleScrollPane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            // This method is called whenever the value of a scrollbar is
            // changed,
            // either by the user or programmatically.
            @Override
            public void adjustmentValueChanged(AdjustmentEvent evt) {
                // Keep the plot scrolled in step with the time scale.
                plotScrollPane.getHorizontalScrollBar()
                        .setValue(timeScaleScrollPane.getHorizontalScrollBar()
                                .getValue());
            }
        });
    }

    /**
     * Puts the time scale at column 1, row 2, with weightx 1 so it stretches with the plot column.
     * When zoomed, the panel goes into the scroll pane's viewport and the pane takes the cell;
     * otherwise the pane is removed and its viewport emptied so the panel can be added directly.
     * Re-adding a component moves it in AWT rather than duplicating it, so repeated calls at the
     * same zoom level are harmless.
     */
    public void relayoutTimeScalePanel() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1;

        if (zoomLevel > 0) {
            timeScaleScrollPane.getViewport().add(timeScalePanel, null);
            timeScaleScrollPane.setMinimumSize(new Dimension(20, 40));
            add(timeScaleScrollPane, gridBagConstraints);
        } else {
            remove(timeScaleScrollPane);
            timeScaleScrollPane.getViewport().removeAll();
            add(timeScalePanel, gridBagConstraints);
        }
    }

    /**
     * Same pattern as the time scale, at column 1, row 1; weightx and weighty of 1 give this cell
     * the spare space in both directions.
     */
    private void relayoutPlotPanel() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;

        if (zoomLevel > 0) {
            plotScrollPane.getViewport().add(
                    analysisHistoricalPlotPanel, null);
            add(plotScrollPane, gridBagConstraints);
        } else {
            remove(plotScrollPane);
            plotScrollPane.getViewport().removeAll();
            add(analysisHistoricalPlotPanel, gridBagConstraints);
        }
    }

    @Override
    public AnalysisTitleLabel getAnalysisTitleLabel() {
        return analysisTitleLabel;
    }

    @Override
    public AnalysisHistoricalPlotPanel getAnalysisHistoricalPlotPanel() {
        return analysisHistoricalPlotPanel;
    }

    @Override
    public AnalysisTimeScalePanel getAnalysisTimeScalePanel() {
        return timeScalePanel;
    }

    @Override
    public AnalysisVerticalScalePanel getAnalysisVerticalScalePanel() {
        return verticalScalePanel;
    }

    @Override
    public void loadAnotherDay(DecimatorModel decimatorModel, File folder,
            Date now) {
        // Passes the model, folder and date to the analysis behind the plot, together with the
        // plot, time scale and vertical scale panels of this result.
        Analysis analysis = analysisHistoricalPlotPanel.getAnalysis();
        ArrayList results = new ArrayList();
        results.add(analysisHistoricalPlotPanel);
        results.add(timeScalePanel);
        results.add(verticalScalePanel);
        analysis.readResult(decimatorModel, folder, now, results);
    }

    @Override
    public void zoomIn() {
        // The selected date's position is read before any resizing, because getSelectedDatePct
        // divides by the plot's current width.
        this.zoomLevel++;
        double selectedDatePct = getSelectedDatePct();
        // Starts from the larger of the preferred and the actual width; for example, a preferred
        // width of 300 shown at 500 becomes 1000.
        int w = analysisHistoricalPlotPanel.getPreferredSize().width;

        if (analysisHistoricalPlotPanel.getWidth() > w) {
            w = analysisHistoricalPlotPanel.getWidth();
        }

        w = w * 2;
        analysisHistoricalPlotPanel.setPreferredSize(new Dimension(w,
                analysisHistoricalPlotPanel.getPreferredSize().height));
        // The time scale gets the same width as the plot, so its pixel positions keep matching the
        // plot's.
        timeScalePanel.setPreferredSize(new Dimension(w,
                timeScalePanel.getPreferredSize().height));
        relayoutPlotPanel();
        relayoutTimeScalePanel();
        // Lay out now, so the scroll bar's maximum and the pane's width below are the new ones.
        validate();

        // Example: with a fraction of 0.5, a scroll bar maximum of 1000 and a pane 500 wide, the
        // offset is 500 - 250 = 250, which centers the date; a negative result is clamped to 0, so
        // dates near the start show the left edge.
        int offsetBeforeCentering = (int) (selectedDatePct * timeScaleScrollPane
                .getHorizontalScrollBar().getMaximum());
        int visibleWidth = timeScaleScrollPane.getWidth();

        // Calc an offset that centers the previously selected dt
        // within the currently visible width of the timeScalePanel
        int offset = offsetBeforeCentering - (visibleWidth / 2);

        if (offset < 0) {
            offset = 0;
        }
        timeScaleScrollPane.getHorizontalScrollBar().setValue(offset);
    }

    /**
     * Returns the selected date's horizontal position as a fraction of the plot width, using
     * AnalysisHistoricalPlotPanel.getX over the result's first-to-last date range. If the selected
     * date, analysis, result or either bound date is null, it returns 1, and zooming then scrolls
     * toward the right end.
     */
    private double getSelectedDatePct() {
        double selectedDatePct = 1;
        Date selectedDate = analysisHistoricalPlotPanel.getSelectedDate();

        if (selectedDate != null) {
            Analysis analysis = analysisHistoricalPlotPanel.getAnalysis();

            if (analysis != null) {
                AnalysisResult analysisResult = analysis.getAnalysisResult();

                if (analysisResult != null) {
                    Date firstDate = analysisResult.getFirstDate();
                    Date lastDate = analysisResult.getLastDate();
                    
                    if (firstDate != null && lastDate != null) {
                        selectedDatePct = AnalysisHistoricalPlotPanel.getX(selectedDate,
                                firstDate,
                                lastDate, analysisHistoricalPlotPanel.getWidth())
                                / analysisHistoricalPlotPanel.getWidth();
                    }
                }
            }
        }

        return selectedDatePct;
    }

    @Override
    public void zoomExtents() {
        // Returning to 0 makes both relayout calls take the panels back out of their scroll panes;
        // validate applies the new layout at once.
        this.zoomLevel = 0;
        analysisHistoricalPlotPanel.resetSize();
        timeScalePanel.resetSize();
        relayoutPlotPanel();
        relayoutTimeScalePanel();
        validate();
    }
}
