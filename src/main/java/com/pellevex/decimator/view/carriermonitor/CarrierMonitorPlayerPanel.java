/*
 * A narrow black side bar for a carrier-monitor player: a column of icon buttons above and below a
 * one-column measurement list, which widens from 27 to 100 pixels while the pointer is over it.
 * Button handlers act on the single selected table row and pass edits to the measurement model,
 * settings to the Decimator controller, or play and stop requests to the player. The model reports
 * each change back through MeasurementModelListener, and only those callbacks change the table
 * rows, on the Swing event thread. Player events received after init() select and overlay the
 * measurement being played, snapshot the screen and lock the edit buttons while playing.
 */
package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.carriermonitor.CarrierMonitorPlayerListener;
import com.pellevex.decimator.controller.carriermonitor.CarrierMonitorPlayerMode;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.MeasurementModelListener;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.view.menu.carriermonitor.CarrierMonitorMenuListBuilder;
import com.pellevex.decimator.view.screen.ScreenPanel;
import com.pellevex.decimator.view.screen.ShortCutMenuEditLabel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Adjustable;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class CarrierMonitorPlayerPanel extends JPanel implements  MeasurementModelListener {

	private static final long serialVersionUID = 1394292365322666491L;
	
	/**
	 * Each button is placed with GridBagConstraints gridy 1 to 14 in column 1, so the order of the
	 * add calls does not set the stacking order.
	 */
	private JButton playButton = new JButton();
	private JButton stopButton = new JButton();
	private JButton addMeasurementButton = new JButton();
	private JButton deleteMeasurementButton = new JButton();
	private JButton modifyMeasurementButton = new JButton();
	private JButton recallStateMeasurementButton = new JButton();
	private JButton captureStateMeasurementButton = new JButton();
	private JButton reorderMeasurementDownButton = new JButton();
	private JButton reorderMeasurementUpButton = new JButton();
	private JButton scrollToTopButton = new JButton();
	private JButton scrollUpButton = new JButton();

	
	/**
	 * Each row holds the same Measurement object in both columns: column 0 is drawn by the result
	 * renderer and column 1 by the name renderer.
	 */
	private MeasurementTableModel measurementTableModel = new MeasurementTableModel();
	private JTable measurementTable = new JTable(measurementTableModel);

	private JScrollPane scrollPane = new JScrollPane(measurementTable);
	
	private JButton scrollDownButton = new JButton();
	private JButton scrollToBottomButton = new JButton();
	private DecimatorPanel _decimatorPanel = null;
	private DecimatorModel _decimatorModel = null;
	private Decimator _decimator = null;
	private SessionId _sessionId = null;
	/**
	 * Table row whose tooltip layer was shown last, or -1 for none; displayToolTipForRow uses it
	 * to avoid rebuilding an identical tooltip.
	 */
	private int _toolTipRow = -1;
	/**
	 * Set by the play button and cleared by the stop button, so it records whether the user last
	 * asked to play; only isRestartOnReconnect reads it here.
	 */
	private boolean _restartOnReconnect = false;
	/**
	 * True until the first measurementStarted after each playStarted, so only the first started
	 * measurement is selected and overlaid at that point.
	 */
	private boolean _firstMeasurement = true;

	/**
	 * The listener fields used below are initialised before this body runs, because Java runs
	 * field initialisers before the constructor body, so _mouseResizeAdapter is non-null here
	 * although it is declared later. Registering with the measurement model and the player is done
	 * separately by setDecimatorModel and init().
	 */
	public CarrierMonitorPlayerPanel(DecimatorPanel decimatorPanel, DecimatorModel decimatorModel, Decimator decimator, SessionId sessionId) {

		_decimatorPanel = decimatorPanel;
		_decimatorModel = decimatorModel;
		_decimator = decimator;
		_sessionId = sessionId;
		// Collapsed width of 27 pixels, matching the size restored by mouseExited.
		this.setPreferredSize(new Dimension(27, 100));
		this.setBackground(Color.BLACK);
		this.setLayout(new GridBagLayout());
		playButton.setToolTipText("Play");
		playButton.setBackground(Color.BLACK);
		playButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/play.png")));
		// Every button, the scroll pane and the table get this adapter, so hovering over any of
		// them widens the whole panel.
		playButton.addMouseListener(_mouseResizeAdapter);
		this.add(playButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		playButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Set before play() so the flag records the request even when the player is not
				// stopped and play() does nothing.
				_restartOnReconnect = true;
				play();
			}
			
		});
		
		stopButton.setToolTipText("Stop");
		stopButton.setBackground(Color.BLACK);
		stopButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/stop.png")));
		stopButton.addMouseListener(_mouseResizeAdapter);
		this.add(stopButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// Disabled at start; the player's playStarted and stopped callbacks toggle it together
		// with the play button.
		stopButton.setEnabled(false);
		stopButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				_restartOnReconnect = false;
				// Nothing in this panel changes the buttons here; the player's stopped() callback
				// re-enables editing and returns the device to continuous capture.
				_decimatorPanel.getCarrierMonitorPlayer().stop();
			}
			
		});
		
		addMeasurementButton.setToolTipText("Add Measurement");
		addMeasurementButton.setBackground(Color.BLACK);
		addMeasurementButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/add.png")));
		addMeasurementButton.addMouseListener(_mouseResizeAdapter);
		this.add(addMeasurementButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		addMeasurementButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Opens the shortcut menu for creating a measurement; any measurement created
				// there reaches the table through measurementAdded.
				ShortCutMenuEditLabel.showMenu(_decimatorPanel, _decimatorPanel.getMenuModel(), CarrierMonitorMenuListBuilder.NEW, CarrierMonitorMenuListBuilder.CARRIER_MONITOR_BUTTON);
			}
			
		});
		
		deleteMeasurementButton.setToolTipText("Delete Measurement");
		deleteMeasurementButton.setBackground(Color.BLACK);
		deleteMeasurementButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/delete.png")));
		deleteMeasurementButton.addMouseListener(_mouseResizeAdapter);
		this.add(deleteMeasurementButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		deleteMeasurementButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// The table is in single-selection mode, so this array holds zero or one index;
				// with nothing selected the button does nothing.
				int selectedIndicies[] = measurementTable.getSelectedRows();
				if (selectedIndicies.length == 1) {
					Measurement measurement = (Measurement)measurementTableModel.getValueAt(selectedIndicies[0], 1);
					// The row is not removed here; the model's measurementDeleted callback removes
					// it and updates the count.
					_decimatorModel.getCarrierMonitorModel().getMeasurementModel().deleteMeasurement(measurement);
				}
			}
			
		});

		modifyMeasurementButton.setToolTipText("Modify Measurement");
		modifyMeasurementButton.setBackground(Color.BLACK);
		modifyMeasurementButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/edit.png")));
		modifyMeasurementButton.addMouseListener(_mouseResizeAdapter);
		this.add(modifyMeasurementButton, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		modifyMeasurementButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				int selectedIndicies[] = measurementTable.getSelectedRows();
				if (selectedIndicies.length == 1) {
					// Clearing _toolTipRow defeats the same-row check in displayToolTipForRow, so
					// the tooltip is rebuilt and opened on the ANALYSES card even if it already
					// shows this row.
					_toolTipRow = -1;
					displayToolTipForRow(selectedIndicies[0], MeasurementCardName.ANALYSES);
				}
			}
			
		});
		
		recallStateMeasurementButton.setToolTipText("Recall " + CurrentProduct.instance().getState());
		recallStateMeasurementButton.setBackground(Color.BLACK);
		recallStateMeasurementButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/recall.png")));
		recallStateMeasurementButton.addMouseListener(_mouseResizeAdapter);
		this.add(recallStateMeasurementButton, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		recallStateMeasurementButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndicies[] = measurementTable.getSelectedRows();
				if (selectedIndicies.length == 1) {
					Measurement measurement = (Measurement)measurementTableModel.getValueAt(selectedIndicies[0], 1);
					// The measurement's stored settings are copied so that forcing continuous
					// capture does not change the settings kept in the measurement.
					Settings measurementSettings = measurement.getSettings();
					Settings desiredSettings = new Settings(measurementSettings);
					desiredSettings.setSetting(CaptureMode.CONTINUOUS, false);
					// Sends the copied settings to the device together with the current desired
					// settings and this session's id.
					_decimator.setSettings(desiredSettings.getSettings(), _decimatorModel.getDesiredSettings(), _sessionId);
				}
			}
			
		});
		
		captureStateMeasurementButton.setToolTipText("Capture " + CurrentProduct.instance().getState());
		captureStateMeasurementButton.setBackground(Color.BLACK);
		captureStateMeasurementButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/capture.png")));
		captureStateMeasurementButton.addMouseListener(_mouseResizeAdapter);
		this.add(captureStateMeasurementButton, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		captureStateMeasurementButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				int selectedIndicies[] = measurementTable.getSelectedRows();
				if (selectedIndicies.length == 1) {
					// Captures the instrument's current desired settings into the selected
					// measurement, but only when the span fits within the maximum span. For
					// example, a 20 MHz span against a 40 MHz maximum is stored, and a 50 MHz span
					// against a 40 MHz maximum shows the dialog and leaves the measurement as it
					// was.
					Settings desiredSettings = _decimatorModel.getDesiredSettings();
					Span desiredSpan = (Span)desiredSettings.getSetting(SettingKey.SPAN);
					MaxSpan maxSpan = (MaxSpan)desiredSettings.getSetting(SettingKey.MAX_SPAN);
					if (desiredSpan.getValueHz() <= maxSpan.getValueHz()) {
						Settings settings = new Settings(desiredSettings);
						// The copy is switched to single capture and given the RBW the device
						// actually reports rather than the requested one, so a recall reproduces
						// the resolution the trace was taken with.
						settings.setSetting(CaptureMode.SINGLE, false);
						Rbw actualRbw = (Rbw)_decimatorModel.getActualSettings().getSetting(SettingKey.RBW);
						settings.setSetting(actualRbw, false);
						Measurement measurement = (Measurement)measurementTableModel.getValueAt(selectedIndicies[0], 1);
						measurement.setSettings(settings);
					} else {
						JOptionPane.showMessageDialog(_decimatorPanel, "A measurement must have a span less than " + maxSpan.getValueMHz() + " " + maxSpan.getFrequencyUnit() + ".");
					}
				}
			}
			
		});
		
		reorderMeasurementDownButton.setToolTipText("Move Measurement Down");
		reorderMeasurementDownButton.setBackground(Color.BLACK);
		reorderMeasurementDownButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/moveDown.png")));
		reorderMeasurementDownButton.addMouseListener(_mouseResizeAdapter);
		this.add(reorderMeasurementDownButton, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		reorderMeasurementDownButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				int selectedIndicies[] = measurementTable.getSelectedRows();
				if (selectedIndicies.length == 1) {
					Measurement measurement = (Measurement)measurementTableModel.getValueAt(selectedIndicies[0], 1);
					// As with delete, the row moves only when the model calls back
					// measurementMovedDown.
					_decimatorModel.getCarrierMonitorModel().getMeasurementModel().moveMeasurementDown(measurement);
				}
			}
			
		});
		
		reorderMeasurementUpButton.setToolTipText("Move Measurement Up");
		reorderMeasurementUpButton.setBackground(Color.BLACK);
		reorderMeasurementUpButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/moveUp.png")));
		reorderMeasurementUpButton.addMouseListener(_mouseResizeAdapter);
		this.add(reorderMeasurementUpButton, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		reorderMeasurementUpButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				int selectedIndicies[] = measurementTable.getSelectedRows();
				if (selectedIndicies.length == 1) {
					Measurement measurement = (Measurement)measurementTableModel.getValueAt(selectedIndicies[0], 1);
					_decimatorModel.getCarrierMonitorModel().getMeasurementModel().moveMeasurementUp(measurement);
				}
			}
			
		});
		
		scrollToTopButton.setToolTipText("Scroll To Top");
		scrollToTopButton.setBackground(Color.BLACK);
		scrollToTopButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/scrollToTop.png")));
		scrollToTopButton.addMouseListener(_mouseResizeAdapter);
		// The negative bottom inset pulls the next cell up by 3 pixels, tightening the gap between
		// the scroll buttons and the list.
		this.add(scrollToTopButton, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, -3, 0), 0, 0));
		scrollToTopButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Scroll bar values are in pixels of the viewport, so 0 shows the first row.
				scrollPane.getVerticalScrollBar().setValue(0);
			}
			
		});
		
		scrollUpButton.setToolTipText("Scroll Up");
		scrollUpButton.setBackground(Color.BLACK);
		scrollUpButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/scrollUp.png")));
		scrollUpButton.addMouseListener(_mouseResizeAdapter);
		this.add(scrollUpButton, new GridBagConstraints(1, 11, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, -3, 0), 0, 0));
		scrollUpButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				Adjustable adjustable = scrollPane.getVerticalScrollBar();
				int extent = adjustable.getVisibleAmount();
				int min = adjustable.getMinimum();
				int value = adjustable.getValue();
				
				// Steps back one visible page, never below the minimum: value 50 with extent 30
				// and minimum 0 gives 20, and value 10 gives 0.
				int newValue = Math.max(value - extent, min);
				scrollPane.getVerticalScrollBar().setValue(newValue);
			}
			
		});

		
		// Both scroll bars are hidden; the four scroll buttons are the only scrolling controls,
		// and mouseExited resets the horizontal position when the panel narrows.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.addMouseListener(_mouseResizeAdapter);
		
		// With no header, row 0 sits at the top of the viewport, which the tooltip position in
		// displayToolTipForRow depends on.
		measurementTable.setTableHeader(null);
		measurementTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		measurementTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		measurementTable.getColumnModel().getColumn(0).setCellRenderer(new MeasurementResultTableCellRenderer(_decimatorModel));
		// 26 pixels keeps the result column visible while the panel is collapsed to 27 pixels; the
		// name column is reached only when the panel widens.
		measurementTable.getColumnModel().getColumn(0).setPreferredWidth(26);
		measurementTable.getColumnModel().getColumn(1).setCellRenderer(new MeasurementNameTableCellRenderer(_decimatorModel));
		measurementTable.addMouseListener(_mouseResizeAdapter);
		// Only the table gets the motion adapter, so the tooltip follows the pointer row by row
		// over the list and nowhere else.
		measurementTable.addMouseMotionListener(_mouseMotionAdapter);
		
		scrollPane.getVerticalScrollBar().setMinimum(0);
		scrollPane.getVerticalScrollBar().setMaximum(100);

		scrollPane.setBackground(Color.BLACK);
		scrollPane.getViewport().setBackground(Color.BLACK);
		
		// Weights of 1.0 give the scroll pane all spare height, so the buttons keep their
		// preferred sizes and the list stretches.
		this.add(scrollPane, new GridBagConstraints(1, 12, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		scrollDownButton.setToolTipText("Scroll Down");
		scrollDownButton.setBackground(Color.BLACK);
		scrollDownButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/scrollDown.png")));
		scrollDownButton.addMouseListener(_mouseResizeAdapter);
		// The negative top inset mirrors the one on the upper scroll buttons and pulls these two
		// buttons 3 pixels up toward the list.
		this.add(scrollDownButton, new GridBagConstraints(1, 13, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(-3, 0, 0, 0), 0, 0));
		scrollDownButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				Adjustable adjustable = scrollPane.getVerticalScrollBar();
				int extent = adjustable.getVisibleAmount();
				int max = adjustable.getMaximum();
				int value = adjustable.getValue();
				
				// Steps forward one visible page, capped at the maximum. The scroll bar model also
				// keeps value plus extent within the maximum, so the view stops on the last page.
				int newValue = Math.min(value + extent, max);
				scrollPane.getVerticalScrollBar().setValue(newValue);
			}
		});
		
		scrollToBottomButton.setToolTipText("Scroll To Bottom");
		scrollToBottomButton.setBackground(Color.BLACK);
		scrollToBottomButton.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/scrollToBottom.png")));
		scrollToBottomButton.addMouseListener(_mouseResizeAdapter);
		this.add(scrollToBottomButton, new GridBagConstraints(1, 14, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(-3, 0, 0, 0), 0, 0));
		scrollToBottomButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Setting the value to the maximum is clamped by the scroll bar model to maximum
				// minus extent, which shows the last page of rows.
				int max = scrollPane.getVerticalScrollBar().getMaximum();
				scrollPane.getVerticalScrollBar().setValue(max);
			}
			
		});
		
	}
		
	/**
	 * Shows a tooltip for the row under the pointer. A tooltip that is already open keeps its
	 * selected card, and otherwise it opens on the RESULTS card.
	 */
	private MouseMotionAdapter _mouseMotionAdapter = new MouseMotionAdapter() {
		
		@Override
		public void mouseMoved(MouseEvent e) {
			JTable table = (JTable)e.getSource();
			Point point = e.getPoint(); 
			int row = table.rowAtPoint(point);
			MeasurementCardName selectedCardName = MeasurementCardName.RESULTS;
			if (_decimatorPanel.getScreenPanel().getLayeredGridPanel().isToolTipShowing()) {
				selectedCardName = _decimatorPanel.getScreenPanel().getLayeredGridPanel().getSelectedMeasurementCardName();
			}
			displayToolTipForRow(row, selectedCardName);
		}
	};

	/**
	 * Toggles the panel between 100 and 27 pixels wide. Preferred, actual and minimum size are all
	 * set so the enclosing layout cannot keep it at the other width, and revalidate makes the
	 * layout apply the change.
	 */
	private MouseAdapter _mouseResizeAdapter = new MouseAdapter() {
		
		@Override
		public void mouseEntered(MouseEvent e) {
			Dimension preferredSize = new Dimension(100, 100);
			CarrierMonitorPlayerPanel.this.setPreferredSize(preferredSize);
			CarrierMonitorPlayerPanel.this.setSize(preferredSize);
			CarrierMonitorPlayerPanel.this.setMinimumSize(preferredSize);
			CarrierMonitorPlayerPanel.this.revalidate();
		}
		
		@Override
		public void mouseExited(MouseEvent e) {
			Dimension preferredSize = new Dimension(27, 100);
			CarrierMonitorPlayerPanel.this.setPreferredSize(preferredSize);
			CarrierMonitorPlayerPanel.this.setSize(preferredSize);
			CarrierMonitorPlayerPanel.this.setMinimumSize(preferredSize);
			// Reset so the result column is in view again when the panel collapses.
			CarrierMonitorPlayerPanel.this.scrollPane.getHorizontalScrollBar().setValue(0);
			CarrierMonitorPlayerPanel.this.revalidate();
		}

	};
	
	@Override
	public void measurementAdded(final Measurement measurement) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				measurementTableModel.addRow(new Object[]{measurement, measurement});
				// Reports the new row count so the parent panel can react to the number of
				// measurements.
				_decimatorPanel.measurementCountChanged(measurementTableModel.getRowCount());
			}
			
		};
		
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	@Override
	public void measurementModified(Measurement measurement) {
	}

	@Override
	public void measurementDeleted(final Measurement measurement) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				int rowCount = measurementTableModel.getRowCount();
				// Rows are matched by name, not by object identity, and only the first match is
				// removed. The count is reported even when no row matched.
				for(int i = 0; i < rowCount; i++)
				{
					Measurement currentMeasurement = (Measurement)measurementTableModel.getValueAt(i, 1);
					if (currentMeasurement.getName().equals(measurement.getName())) {
						measurementTableModel.removeRow(i);
						break;
					}
				}
				_decimatorPanel.measurementCountChanged(measurementTableModel.getRowCount());
			}
			
		};
		
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	@Override
	public void measurementMovedDown(final Measurement measurement) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				int rowCount = measurementTableModel.getRowCount();
				for(int i = 0; i < rowCount; i++)
				{
					Measurement currentMeasurement = (Measurement)measurementTableModel.getValueAt(i, 1);
					// The last row cannot move down, so the loop then ends without a change. The
					// moved row is re-selected at its new index so repeated clicks keep moving the
					// same measurement.
					if (currentMeasurement.getName().equals(measurement.getName()) && i != rowCount - 1) {
						measurementTableModel.removeRow(i);
						// The incoming object is inserted, not the one taken from the row, so
						// after a move both columns hold the instance passed to this callback.
						measurementTableModel.insertRow(i + 1, new Object[]{measurement, measurement});
						measurementTable.setRowSelectionInterval(i + 1, i + 1);
						break;
					}
				}
			}
			
		};
		
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	@Override
	public void measurementMovedUp(final Measurement measurement) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				int rowCount = measurementTableModel.getRowCount();
				for(int i = 0; i < rowCount; i++)
				{
					Measurement currentMeasurement = (Measurement)measurementTableModel.getValueAt(i, 1);
					// Mirror of measurementMovedDown: the first row cannot move up. For example, a
					// match at index 3 is removed and reinserted at 2, and row 2 is then selected.
					if (currentMeasurement.getName().equals(measurement.getName()) && i != 0) {
						measurementTableModel.removeRow(i);
						measurementTableModel.insertRow(i - 1, new Object[]{measurement, measurement});
						measurementTable.setRowSelectionInterval(i - 1, i - 1);
						break;
					}
				}
			}
			
		};
		
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	public void setDecimatorModel(DecimatorModel decimatorModel) {
		// Registers with the model from the argument, not the _decimatorModel field; calling this
		// twice would register this panel twice.
		decimatorModel.getCarrierMonitorModel().getMeasurementModel().addMeasurementModelListener(this);
		
	}

	/**
	 * Must be called after the parent panel's carrier monitor player exists; until then this panel
	 * does not react to play, stop or measurement progress.
	 */
	public void init() {
		_decimatorPanel.getCarrierMonitorPlayer().addCarrierMonitorPlayerListener(new CarrierMonitorPlayerListener() {			
			
			@Override
			public void measurementFinished(final Measurement measurement) {
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run() {
						selectMeasurement(measurement);
						hideAndShowMeasurementLayer(measurement);
					}
				});
			}

			@Override
			public void measurementStarted(final Measurement measurement) {
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run() {
						// Only the first started measurement of a run is shown on start; later
						// measurements appear through their finished and analyzed events.
						if (_firstMeasurement) {
							selectMeasurement(measurement);
							hideAndShowMeasurementLayer(measurement);
						}
						_firstMeasurement = false;
					}
				});
			}

			@Override
			public void measurementAnalyzed(final Measurement measurement) {
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run() {
						// Runs the trace update first, then selects, overlays and snapshots the
						// screen into the measurement, and last refreshes an open tooltip so it
						// shows the new analysis.
						_decimatorPanel.updateSettingsAndTrace();
						selectMeasurement(measurement);
						hideAndShowMeasurementLayer(measurement);
						storeImage(measurement);
						upateToolTip();
					}
				});
			}

			@Override
			public void playStarted() {
				// Set on the calling thread before the UI work is queued, so a measurementStarted
				// queued after this call reads true.
				_firstMeasurement = true;
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run() {
						// Turns off the parent panel's settings and trace updates while playing;
						// stopped() turns them back on.
						_decimatorPanel.setUpdateSettingsAndTrace(false);
						playButton.setEnabled(false);
						stopButton.setEnabled(true);
						recallStateMeasurementButton.setEnabled(false);
						captureStateMeasurementButton.setEnabled(false);
						addMeasurementButton.setEnabled(false);
						deleteMeasurementButton.setEnabled(false);
						modifyMeasurementButton.setEnabled(false);
						reorderMeasurementDownButton.setEnabled(false);
						reorderMeasurementUpButton.setEnabled(false);
					}
				});
			}

			@Override
			public void stopped() {
				// Unlike playStarted, trace updates are turned back on at once on the calling
				// thread, and the buttons are re-enabled later on the event thread.
				_decimatorPanel.setUpdateSettingsAndTrace(true);
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run() {
						playButton.setEnabled(true);
						stopButton.setEnabled(false);
						recallStateMeasurementButton.setEnabled(true);
						captureStateMeasurementButton.setEnabled(true);
						// Removes the overlay of the last played measurement from the screen.
						_decimatorPanel.getScreenPanel().getLayeredGridPanel().hideMeasurementLayer();
						addMeasurementButton.setEnabled(true);
						deleteMeasurementButton.setEnabled(true);
						modifyMeasurementButton.setEnabled(true);
						reorderMeasurementDownButton.setEnabled(true);
						reorderMeasurementUpButton.setEnabled(true);
					}
				});
				// Puts the device back into continuous capture once play ends, after recalled
				// measurement settings left it in another mode.
				_decimator.setSetting(CaptureMode.CONTINUOUS, _decimatorModel.getDesiredSettings(), _sessionId);				
			}
		});
		
	}

	/**
	 * Selects the first row whose measurement has the same name, keeping the single selection.
	 * With no match the selection is left as it was.
	 */
	private void selectMeasurement(final Measurement measurement) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				String measurementName = measurement.getName();
				int rowCount = measurementTableModel.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					Measurement rowMeasurement = (Measurement)measurementTableModel.getValueAt(i, 1);
					if (measurementName.equals(rowMeasurement.getName())) {
						measurementTable.getSelectionModel().setSelectionInterval(i, i);
						break;
					}
				}
			}
		};
		
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * A new overlay panel is built for each call, using the colour scheme from the current desired
	 * settings. The old layer is hidden before the new one is shown, so one overlay is on screen
	 * at a time.
	 */
	private void hideAndShowMeasurementLayer(Measurement measurement) {
		
		Settings desiredSettings = _decimatorModel.getDesiredSettings();
		ColorScheme colorScheme = (ColorScheme)desiredSettings.getSetting(SettingKey.COLOR_SCHEME);
		MeasurementOverlayPanel measurementPanel = new MeasurementOverlayPanel(measurement, colorScheme);
		ScreenPanel screenPanel = _decimatorPanel.getScreenPanel();
		screenPanel.getLayeredGridPanel().hideMeasurementLayer();
		screenPanel.getLayeredGridPanel().showMeasurementLayer(measurementPanel);
	}

	/**
	 * Paints the whole screen panel at its current size into an opaque RGB image and attaches it
	 * to the measurement as its screen image.
	 */
	private void storeImage(final Measurement measurement) {
		ScreenPanel screenPanel = _decimatorPanel.getScreenPanel();
		
		int w = screenPanel.getWidth();
		int h = screenPanel.getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		screenPanel.paint(g);
		measurement.setScreenImage(image);
		g.dispose();
	}

	/**
	 * Rebuilds the tooltip only when it is open and belongs to the selected row. The selected card
	 * is read before the layer is hidden and passed back in, so the user stays on the same card
	 * after new data arrives.
	 */
	private void upateToolTip() {
		int[] selectedIndicies = measurementTable.getSelectedRows();
		if (selectedIndicies.length == 1 && _toolTipRow == selectedIndicies[0]) {
			if (_decimatorPanel.getScreenPanel().getLayeredGridPanel().isToolTipShowing()) {
				MeasurementCardName measurementCardName = _decimatorPanel.getScreenPanel().getLayeredGridPanel().getSelectedMeasurementCardName();
				_decimatorPanel.getScreenPanel().getLayeredGridPanel().hideTooltipLayer();
				displayToolTipForRow(selectedIndicies[0], measurementCardName);
			}
		}
	}

	/**
	 * Does nothing when the same row's tooltip layer is already visible. Otherwise it records the
	 * row and shows a new tooltip level with the middle of that row, in the panel's coordinates.
	 */
	public void displayToolTipForRow(int row, MeasurementCardName measurementCardName) {
		if (row == _toolTipRow && _decimatorPanel.getScreenPanel().getLayeredGridPanel().isTooltipLayerVisible()) {
			return;
		}
		_toolTipRow = row;
		Rectangle r = measurementTable.getCellRect(row, 0, false);
		int actualScroll = scrollPane.getVerticalScrollBar().getValue();
		// For example, scroll pane y 200, row top 48, row height 16 and scroll value 32 give 200 +
		// 48 + 8 - 32 = 224.
		int yLoc = scrollPane.getY() + r.y + (int)(0.5 * r.height) - actualScroll;
		// Column 0 holds the same Measurement as column 1, so either column gives the row's
		// measurement.
		Measurement selectedMeasurement = (Measurement)measurementTableModel.getValueAt(row, 0);
		MeasurementTooltipLayerPanel toolTip = new MeasurementTooltipLayerPanel(_decimatorModel, selectedMeasurement, _decimatorPanel, _decimator);
		_decimatorPanel.getScreenPanel().getLayeredGridPanel().hideTooltipLayer();
		_decimatorPanel.getScreenPanel().getLayeredGridPanel().showTooltipLayer(toolTip, yLoc, measurementCardName);	

	}

	/**
	 * Draws bi1 opaque, then bi2 over it with opacity 1 - alpha, so alpha is the weight left to
	 * bi1. For example, alpha 0.25 mixes 25% of bi1 with 75% of bi2 on opaque images. Images of
	 * different size are rejected. AlphaComposite.getInstance throws IllegalArgumentException when
	 * 1 - alpha is outside 0 to 1.
	 */
	public BufferedImage blend(BufferedImage bi1, BufferedImage bi2, double alpha) 
	   {
	      if (bi1==null) throw new NullPointerException("bi1 is null");
	      if (bi2==null) throw new NullPointerException("bi2 is null");
	      int w1 = bi1.getWidth();
	      int w2 = bi2.getWidth();
	      if (w1!=w2) throw new IllegalArgumentException("widths not equal");
	      int h1 = bi1.getHeight();
	      int h2 = bi2.getHeight();
	      if (h1!=h2) throw new IllegalArgumentException("heights not equal");
	      BufferedImage bi3 = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_RGB);
	      Graphics2D g2d = (Graphics2D)bi3.createGraphics();
	      g2d.drawImage(bi1, null, 0, 0);
	      g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)(1.0-alpha)));
	      g2d.drawImage(bi2, null, 0, 0);
	      g2d.dispose();
	      return bi3;
	   }
	
	/**
	 * Applies the scheme's background colour to the panel, all thirteen buttons, the table, the
	 * scroll pane and its viewport, replacing the black set up by the constructor.
	 */
	public void setColorScheme(ColorScheme colorScheme) {

		Color backgroundColor = colorScheme.getBackgroundColor();
		this.setBackground(backgroundColor);
		playButton.setBackground(backgroundColor);
		stopButton.setBackground(backgroundColor);
		addMeasurementButton.setBackground(backgroundColor);
		deleteMeasurementButton.setBackground(backgroundColor);
		modifyMeasurementButton.setBackground(backgroundColor);
		recallStateMeasurementButton.setBackground(backgroundColor);
		captureStateMeasurementButton.setBackground(backgroundColor);
		reorderMeasurementDownButton.setBackground(backgroundColor);
		reorderMeasurementUpButton.setBackground(backgroundColor);
		scrollToTopButton.setBackground(backgroundColor);
		scrollUpButton.setBackground(backgroundColor);
		measurementTable.setBackground(backgroundColor);
		scrollPane.setBackground(backgroundColor);
		scrollPane.getViewport().setBackground(backgroundColor);
		scrollDownButton.setBackground(backgroundColor);
		scrollToBottomButton.setBackground(backgroundColor);
		
	}

	public boolean isRestartOnReconnect() {
		return _restartOnReconnect;
	}

	/**
	 * Only starts when the player is STOPPED, so repeated clicks while playing are ignored. It
	 * passes the single selected measurement, or null when no row is selected.
	 */
	public void play() {
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				if (_decimatorPanel.getCarrierMonitorPlayer().getMode() == CarrierMonitorPlayerMode.STOPPED) {
					Measurement measurement = null;
					int selectedIndicies[] = measurementTable.getSelectedRows();
					if (selectedIndicies.length == 1) {
						measurement = (Measurement)measurementTableModel.getValueAt(selectedIndicies[0], 1);
					}
					_decimatorPanel.getCarrierMonitorPlayer().play(measurement);
				}
			}
		};
		
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}
}
