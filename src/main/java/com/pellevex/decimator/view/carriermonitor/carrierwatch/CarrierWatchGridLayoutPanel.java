/*
 * Arranges one result tile per measurement in a grid whose column count comes from
 * CarrierWatchModel. It keeps the list of shown measurements, so unchanged rebuilds can be skipped
 * and single tiles swapped in place. ensurePlotPanelList rebuilds the whole grid when the list or
 * the column count changes, while updateMeasurement replaces only the matching tile. Each tile's
 * Zoom button opens a ZoomDialog holding a larger results view, day-by-day history loading and a
 * timer that steps through the measurement's logged traces. Each played trace is drawn in a
 * TracePlaybackPanel, and its date is selected on the plots.
 */
package com.pellevex.decimator.view.carriermonitor.carrierwatch;

import com.pellevex.decimator.controller.carriermonitor.TraceLogger;
import com.pellevex.decimator.controller.carriermonitor.TraceReader;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.trace.AmplitudeRendering;
import com.pellevex.decimator.model.trace.FrequencyRendering;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.view.carriermonitor.MeasurementTooltipLayerPanel;
import com.pellevex.decimator.view.carriermonitor.ResultPanel;
import com.pellevex.decimator.view.carriermonitor.ResultsPanel;
import com.pellevex.decimator.view.screen.PlotPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Lays out one result tile per measurement in the CarrierWatchModel's number of columns. A tile
 * opens large in a ZoomDialog.
 */
public class CarrierWatchGridLayoutPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Previous Day steps back by this fixed 86,400,000 ms.
     */
    private static final long ONE_DAY_MS = 24L * 60L * 60L * 1000L;

    private final DecimatorModel _decimatorModel;
    /**
     * The measurements the tiles show, in grid order; a null entry is an empty cell.
     */
    private List<Measurement> _measurementList = new ArrayList<Measurement>();
    /**
     * Zero until the first rebuild, so the first call with any positive column count always
     * rebuilds.
     */
    private int _numColumns = 0;

    public CarrierWatchGridLayoutPanel(DecimatorModel decimatorModel) {
        _decimatorModel = decimatorModel;
    }

    /**
     * Rebuilds the tiles unless they already show these measurements in this order and the number
     * of columns is unchanged.
     */
    public void ensurePlotPanelList(List<Measurement> measurementList) {
        int numColumns = _decimatorModel.getCarrierMonitorModel().getCarrierWatchModel().getNumColumns();
        // Lists are equal only with equal elements in the same order, so a reordering also forces
        // a rebuild.
        if (measurementList.equals(_measurementList) && (numColumns == _numColumns)) {
            return;
        }
        // A copy, so later changes to the caller's list cannot make the next comparison match
        // wrongly.
        _measurementList = new ArrayList<Measurement>(measurementList);
        _numColumns = numColumns;

        removeAll();
        // Zero rows lets GridLayout add rows as needed: seven tiles in three columns fill three
        // rows, with the last row holding one tile.
        setLayout(new GridLayout(0, numColumns));
        for (Measurement measurement : _measurementList) {
            // One component per list entry, including an empty cell for each null, so component
            // index i belongs to list entry i.
            add(buildTile(measurement));
        }
        revalidate();
        repaint();
    }

    /**
     * Rebuilds the tile of the measurement, so it shows the measurement's latest results.
     */
    public void updateMeasurement(Measurement measurement) {
        for (int i = 0; i < _measurementList.size(); i++) {
            // Matches by identity, so a different Measurement object that equals this one is not
            // replaced; a measurement shown in several cells gets every one of those cells
            // rebuilt.
            if ((measurement != null) && (_measurementList.get(i) == measurement)) {
                // Removing and adding at the same index keeps the tile in its place in the grid.
                remove(i);
                add(buildTile(measurement), i);
            }
        }
        revalidate();
        repaint();
    }

    /**
     * The tile is the measurement's name in its status colour, a Zoom button and the results view
     * the tooltip builds; a null measurement gives an empty cell.
     */
    private JPanel buildTile(final Measurement measurement) {
        JPanel tile = new JPanel(new BorderLayout());
        if (measurement != null) {
            JLabel titleLabel = new JLabel(measurement.getName());
            titleLabel.setOpaque(true);
            // The title background carries the measurement's overall status colour.
            titleLabel.setBackground(measurement.getOverallStatus().getColor());
            JButton zoomButton = new JButton("Zoom");
            zoomButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Each click opens a new modeless dialog owned by this panel's window, so
                    // several can be open at once.
                    new ZoomDialog(SwingUtilities.getWindowAncestor(CarrierWatchGridLayoutPanel.this),
                            _decimatorModel, measurement).setVisible(true);
                }
            });
            JPanel titlePanel = new JPanel(new BorderLayout());
            titlePanel.add(titleLabel, BorderLayout.CENTER);
            titlePanel.add(zoomButton, BorderLayout.EAST);
            tile.add(titlePanel, BorderLayout.NORTH);
            // No status label is passed here; the zoom dialog passes its own.
            tile.add(MeasurementTooltipLayerPanel.buildResultCard(measurement, null), BorderLayout.CENTER);
        }
        return tile;
    }

    /**
     * One measurement opened large: its results with zoom in, zoom to extents and the previous
     * day's results, and playback of its logged traces at the CarrierWatchModel's playback delay,
     * starting at the trace closest to the date selected on the plot.
     */
    static class ZoomDialog extends JDialog {
        private static final long serialVersionUID = 1L;

        private final DecimatorModel _decimatorModel;
        private final Measurement _measurement;
        final ResultsPanel _resultsPanel;
        final TracePlaybackPanel _tracePlaybackPanel = new TracePlaybackPanel();
        final JLabel _traceDateLabel = new JLabel(" ");
        /**
         * The plots describe their selected date's values here.
         */
        private final JLabel _statusLabel = new JLabel(" ");
        /**
         * Fires playNextTrace on each tick; its delay is set from the model every time play
         * starts.
         */
        final Timer _playbackTimer;
        /**
         * The earliest day whose results are loaded; Previous Day moves it back one day.
         */
        private Date _day = new Date();
        /**
         * The dates of the traces being played, as TraceLogger.getSortedTraceDates returns them,
         * and the index of the next one to show.
         */
        private List<Date> _traceDates = new ArrayList<Date>();
        private int _traceIndex = 0;

        ZoomDialog(Window owner, DecimatorModel decimatorModel, Measurement measurement) {
            super(owner, measurement.getName(), ModalityType.MODELESS);
            _decimatorModel = decimatorModel;
            _measurement = measurement;
            _resultsPanel = MeasurementTooltipLayerPanel.buildResultCard(measurement, _statusLabel);
            // Created with no delay; play sets the delay from the model before starting the timer.
            _playbackTimer = new Timer(0, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    playNextTrace();
                }
            });

            JButton zoomInButton = new JButton("Zoom In");
            zoomInButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    _resultsPanel.zoomIn();
                }
            });
            JButton zoomExtentsButton = new JButton("Zoom Extents");
            zoomExtentsButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    _resultsPanel.zoomExtents();
                }
            });
            JButton previousDayButton = new JButton("Previous Day");
            previousDayButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Each click moves one more day back: the first click loads yesterday's
                    // results, and the second loads the day before that.
                    _day = new Date(_day.getTime() - ONE_DAY_MS);
                    _resultsPanel.loadAnotherDay(_decimatorModel, getMeasurementDayFolder(_day), _day);
                    // Laid out and painted again so that the added day's results show.
                    _resultsPanel.revalidate();
                    _resultsPanel.repaint();
                }
            });
            JButton playButton = new JButton("Play");
            playButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    play();
                }
            });
            JButton stopButton = new JButton("Stop");
            stopButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    stopPlayback();
                }
            });

            JPanel buttonPanel = new JPanel();
            buttonPanel.add(zoomInButton);
            buttonPanel.add(zoomExtentsButton);
            buttonPanel.add(previousDayButton);
            buttonPanel.add(playButton);
            buttonPanel.add(stopButton);
            buttonPanel.add(_traceDateLabel);

            _tracePlaybackPanel.setPreferredSize(new Dimension(800, 250));
            JPanel playbackPanel = new JPanel(new BorderLayout());
            playbackPanel.add(_statusLabel, BorderLayout.NORTH);
            playbackPanel.add(_tracePlaybackPanel, BorderLayout.CENTER);
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(_resultsPanel, BorderLayout.CENTER);
            getContentPane().add(playbackPanel, BorderLayout.SOUTH);
            getContentPane().add(buttonPanel, BorderLayout.NORTH);
            // Disposing the dialog fires windowClosed, which stops the timer; otherwise it would
            // keep reading traces for a closed dialog.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    stopPlayback();
                }
            });
            setSize(new Dimension(900, 800));
            setLocationRelativeTo(owner);
        }

        /**
         * The folder TraceLogger logs the measurement's day under, which its analyses read back.
         */
        private File getMeasurementDayFolder(Date day) {
            // The path is the log directory, then the formatted day, then the measurement name,
            // each one a folder.
            return new File(_decimatorModel.getCarrierMonitorModel().getLogDirectory() + "/"
                    + TraceLogger.YEAR_MONTH_DAY_FORMATTER.format(day) + "/" + _measurement.getName());
        }

        /**
         * Plays the logged traces of the selected date's day from the one closest to it, or
         * today's from the first when no date is selected.
         */
        private void play() {
            // When several plots have a selected date, the last one in the list wins.
            Date selectedDate = null;
            for (ResultPanel resultPanel : _resultsPanel.getResultPanelList()) {
                if (resultPanel.getAnalysisHistoricalPlotPanel().getSelectedDate() != null) {
                    selectedDate = resultPanel.getAnalysisHistoricalPlotPanel().getSelectedDate();
                }
            }
            Date startDate = (selectedDate != null) ? selectedDate : new Date();
            _traceDates = TraceLogger.getSortedTraceDates(
                    _decimatorModel.getCarrierMonitorModel().getLogDirectory(), _measurement.getName(), startDate);
            // With no traces, the label says so and the timer is not started.
            if (_traceDates.isEmpty()) {
                _traceDateLabel.setText("No traces logged");
                return;
            }
            // Playback starts at the trace nearest the selected date, or at the first trace when
            // no date is selected.
            _traceIndex = (selectedDate != null)
                ? _traceDates.indexOf(TraceLogger.getClosest(_traceDates, selectedDate)) : 0;
            // The delay is read on each play, so a delay changed in the Carrier Watch frame takes
            // effect on the next Play.
            _playbackTimer.setDelay(_decimatorModel.getCarrierMonitorModel().getCarrierWatchModel().getPlaybackDelay());
            // With no initial wait, the first trace shows at once on restart.
            _playbackTimer.setInitialDelay(0);
            for (ResultPanel resultPanel : _resultsPanel.getResultPanelList()) {
                // The plots are told that playback is running before the first tick selects a date
                // on them.
                resultPanel.getAnalysisHistoricalPlotPanel().setIsPlaying(true);
            }
            // Restart rather than start, so pressing Play again during playback begins anew from
            // the new start index.
            _playbackTimer.restart();
        }

        private void stopPlayback() {
            _playbackTimer.stop();
            for (ResultPanel resultPanel : _resultsPanel.getResultPanelList()) {
                resultPanel.getAnalysisHistoricalPlotPanel().setIsPlaying(false);
            }
        }

        /**
         * Shows the next logged trace and selects its date on the plots; stops after the last one.
         */
        private void playNextTrace() {
            // Past the last trace, the timer stops and the plots leave playing mode.
            if (_traceIndex >= _traceDates.size()) {
                stopPlayback();
                return;
            }
            // The post-increment shows this trace and leaves the index on the next one.
            Date traceDate = _traceDates.get(_traceIndex++);
            _tracePlaybackPanel.setTrace(TraceReader.readTrace(
                    _decimatorModel.getCarrierMonitorModel().getLogDirectory(), _measurement.getName(), traceDate));
            _traceDateLabel.setText(traceDate.toString());
            for (ResultPanel resultPanel : _resultsPanel.getResultPanelList()) {
                // Every plot selects the shown trace's date, keeping the plots and the played
                // trace in step.
                resultPanel.getAnalysisHistoricalPlotPanel().setSelectedDate(traceDate);
            }
        }
    }

    /**
     * Draws one played-back trace scaled to its own power range.
     */
    static class TracePlaybackPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        Trace _trace = null;

        TracePlaybackPanel() {
            setBackground(Color.BLACK);
        }

        /**
         * Replaces the shown trace and repaints; a null trace leaves only the grid.
         */
        void setTrace(Trace trace) {
            _trace = trace;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            Graphics2D g2 = (Graphics2D) graphics;
            // The grid is drawn even with no trace, so the panel shows its grid before playback
            // starts.
            PlotPainter.drawGrid(g2, Color.DARK_GRAY, getWidth(), getHeight());
            // A trace with zero points is skipped, since it has no max or min power to scale from.
            if ((_trace != null) && (_trace.getNumPoints() > 0)) {
                // Two dB of margin above and below: a trace whose powers run from -90 to -30 gets
                // a top of -28 and a bottom of -92, so 64 dB is spread over
                // PlotPainter.NUM_DIVISIONS divisions.
                double topDbm = _trace.getMaxPower().getValue() + 2.0;
                double bottomDbm = _trace.getMinPower().getValue() - 2.0;
                ReferenceLevel referenceLevel = new ReferenceLevel(topDbm);
                PlotPainter.drawTrace(g2, _trace, Color.YELLOW, 1, FrequencyRendering.ABSOLUTE,
                        _trace.getStartFrequencyCopy(), _trace.getStopFrequencyCopy(), AmplitudeRendering.TO_SCALE,
                        referenceLevel, new DbPerDiv((topDbm - bottomDbm) / PlotPainter.NUM_DIVISIONS),
                        referenceLevel, getWidth(), getHeight());
            }
        }
    }
}
