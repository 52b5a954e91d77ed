/*
 * Shows the Carrier Watch grid beside an edit column whose controls mirror the CarrierWatchModel
 * settings. Control changes go through applySettings into the model, and the grid is then asked to
 * pick its measurements again. reloadFromModel works the other way, filling the controls under the
 * _reloading flag so that their listeners stay quiet. Add and Remove edit the model's user-defined
 * list and then reload. As a player listener, the frame reacts only to analysed measurements,
 * passing each one to the grid on the Swing event thread while the frame is visible.
 */
package com.pellevex.decimator.view.carriermonitor.carrierwatch;

import com.pellevex.decimator.controller.carriermonitor.CarrierMonitorPlayer;
import com.pellevex.decimator.controller.carriermonitor.CarrierMonitorPlayerListener;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchMode;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.HistoricalAlarmTimeUnits;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Carrier Watch window: the grid of measurement tiles and the controls for the settings that
 * CarrierWatchModel keeps (mode, number of columns, user-defined measurements, historical-alarm
 * look-back and zoom playback delay). Read-only hides the controls.
 */
public class CarrierWatchFrame extends JFrame implements CarrierMonitorPlayerListener {
    private static final long serialVersionUID = 1L;

    private final DecimatorModel _decimatorModel;
    private final CarrierWatchPanel _carrierWatchPanel;

    /**
     * Package-private, like the controls below; each of its rows is a label and a control placed
     * by addRow.
     */
    final JPanel _editPanel = new JPanel(new GridBagLayout());
    final JComboBox<CarrierWatchMode> _modeComboBox = new JComboBox<CarrierWatchMode>(CarrierWatchMode.values());
    /**
     * Columns run from 1 to 10 in steps of 1; the start value of 1 is replaced by the model's
     * value on reload.
     */
    final JSpinner _numColumnsSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
    /**
     * Backs the user-defined list, and changes only when reloadFromModel refills it from the
     * model.
     */
    final DefaultListModel<String> _userDefinedNames = new DefaultListModel<String>();
    final JList<String> _userDefinedList = new JList<String>(_userDefinedNames);
    /**
     * Lists every measurement name in the measurement model's order for Add to pick from; it has
     * no settings listener, so refilling it writes nothing back.
     */
    final JComboBox<String> _measurementComboBox = new JComboBox<String>();
    final JButton _addButton = new JButton("Add");
    final JButton _removeButton = new JButton("Remove");
    /**
     * A look-back count from 1 to 9999, stored together with the units combo box as one
     * historical-alarm setting.
     */
    final JSpinner _historicalAlarmValueSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
    final JComboBox<HistoricalAlarmTimeUnits> _historicalAlarmUnitsComboBox =
        new JComboBox<HistoricalAlarmTimeUnits>(HistoricalAlarmTimeUnits.values());
    /**
     * The delay runs from the model's minimum to 60000 ms in steps of 50 and starts at the model's
     * default.
     */
    final JSpinner _playbackDelaySpinner = new JSpinner(new SpinnerNumberModel(
            CarrierWatchModel.DEFAULT_PLAYBACK_DELAY_MS, CarrierWatchModel.MINIMUM_PLAYBACK_DELAY_MS, 60000, 50));

    /**
     * Set while the controls are filled from the model, so their listeners do not write back.
     */
    private boolean _reloading = false;

    public CarrierWatchFrame(DecimatorModel decimatorModel, CarrierMonitorPlayer carrierMonitorPlayer) {
        super("Carrier Watch");
        _decimatorModel = decimatorModel;
        _carrierWatchPanel = new CarrierWatchPanel(decimatorModel);

        // The viewer keeps this frame for reuse, so closing only hides it.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_carrierWatchPanel, BorderLayout.CENTER);
        getContentPane().add(_editPanel, BorderLayout.EAST);
        // Runs after the edit panel is placed in the frame; buildEditPanel adds both the rows and
        // their listeners.
        buildEditPanel();
        setSize(new Dimension(1000, 700));

        // Registered last, once the grid and the controls exist, since analysed measurements are
        // passed straight to the grid.
        carrierMonitorPlayer.addCarrierMonitorPlayerListener(this);
    }

    private void buildEditPanel() {
        addRow("Mode", _modeComboBox);
        addRow("Columns", _numColumnsSpinner);
        JScrollPane listScrollPane = new JScrollPane(_userDefinedList);
        listScrollPane.setPreferredSize(new Dimension(180, 150));
        addRow("User Defined", listScrollPane);
        addRow("Measurement", _measurementComboBox);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(_addButton);
        buttonPanel.add(_removeButton);
        addRow("", buttonPanel);
        addRow("Historical Alarm", _historicalAlarmValueSpinner);
        addRow("", _historicalAlarmUnitsComboBox);
        addRow("Playback Delay (ms)", _playbackDelaySpinner);

        // One listener of each kind serves every settings control, so any single change rewrites
        // all settings from the current control values.
        final ActionListener settingsActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                applySettings();
            }
        };
        final ChangeListener settingsChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                applySettings();
            }
        };
        _modeComboBox.addActionListener(settingsActionListener);
        _historicalAlarmUnitsComboBox.addActionListener(settingsActionListener);
        _numColumnsSpinner.addChangeListener(settingsChangeListener);
        _historicalAlarmValueSpinner.addChangeListener(settingsChangeListener);
        _playbackDelaySpinner.addChangeListener(settingsChangeListener);

        _addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The selected name is looked up in the measurement model; when the lookup gives
                // null, nothing is added.
                Measurement measurement = _decimatorModel.getCarrierMonitorModel().getMeasurementModel()
                        .getMeasurement((String) _measurementComboBox.getSelectedItem());
                if (measurement != null) {
                    getCarrierWatchModel().getCarrierWatchUserDefinedListModel().addMeasurement(measurement);
                    // Reloads rather than editing the list directly, so the list and the grid show
                    // what the model now holds.
                    reloadFromModel();
                }
            }
        });
        _removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each selected name is deleted by name; an empty selection deletes nothing but
                // still reloads.
                for (String name : _userDefinedList.getSelectedValuesList()) {
                    getCarrierWatchModel().getCarrierWatchUserDefinedListModel().deleteMeasurement(name);
                }
                reloadFromModel();
            }
        });
    }

    private void addRow(String label, JComponent component) {
        GridBagConstraints gbc = new GridBagConstraints();
        // Every row adds exactly two components, so the count divided by two is the next row:
        // after three rows there are six components, and the new row gets gridy 3.
        gbc.gridy = _editPanel.getComponentCount() / 2;
        gbc.insets = new Insets(2, 5, 2, 5);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        _editPanel.add(new JLabel(label), gbc);
        gbc.gridx = 1;
        // The control stretches across the width of its cell in column 1.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        _editPanel.add(component, gbc);
    }

    private CarrierWatchModel getCarrierWatchModel() {
        return _decimatorModel.getCarrierMonitorModel().getCarrierWatchModel();
    }

    /**
     * Writes the controls to the CarrierWatchModel and picks the measurements again.
     */
    private void applySettings() {
        // Without this guard, setting the first control during a reload would fire applySettings
        // and write the other controls' stale values over the model's.
        if (_reloading) {
            return;
        }
        CarrierWatchModel carrierWatchModel = getCarrierWatchModel();
        carrierWatchModel.setCarrierWatchMode((CarrierWatchMode) _modeComboBox.getSelectedItem());
        carrierWatchModel.setNumColumns((Integer) _numColumnsSpinner.getValue());
        carrierWatchModel.getCarrierWatchHistoricalAlarmListModel().setHistoricalAlarm(
                (Integer) _historicalAlarmValueSpinner.getValue(),
                (HistoricalAlarmTimeUnits) _historicalAlarmUnitsComboBox.getSelectedItem());
        carrierWatchModel.setPlaybackDelay((Integer) _playbackDelaySpinner.getValue());
        // The grid is asked to pick its measurements again under the new settings.
        _carrierWatchPanel.reevaluate();
    }

    /**
     * Hides the controls, so the window only watches.
     */
    public void setReadOnly() {
        _editPanel.setVisible(false);
    }

    /**
     * Fills the controls from the model and rebuilds the grid.
     */
    public void reloadFromModel() {
        CarrierWatchModel carrierWatchModel = getCarrierWatchModel();
        // Set before any control changes, so the listeners fired by the setters below return at
        // once.
        _reloading = true;
        _modeComboBox.setSelectedItem(carrierWatchModel.getCarrierWatchMode());
        _numColumnsSpinner.setValue(carrierWatchModel.getNumColumns());
        _userDefinedNames.clear();
        for (String name : carrierWatchModel.getCarrierWatchUserDefinedListModel().getMeasurementNames()) {
            _userDefinedNames.addElement(name);
        }
        // Refilled on each reload, so measurements added to or removed from the measurement model
        // since the last reload show up here.
        _measurementComboBox.removeAllItems();
        for (String name : _decimatorModel.getCarrierMonitorModel().getMeasurementModel().getMeasurementOrderedNames()) {
            _measurementComboBox.addItem(name);
        }
        _historicalAlarmValueSpinner.setValue(
                carrierWatchModel.getCarrierWatchHistoricalAlarmListModel().getHistoricalAlarmValue());
        _historicalAlarmUnitsComboBox.setSelectedItem(
                carrierWatchModel.getCarrierWatchHistoricalAlarmListModel().getHistoricalAlarmTimeUnits());
        _playbackDelaySpinner.setValue(carrierWatchModel.getPlaybackDelay());
        // Cleared before reevaluate, so later user edits reach the model again.
        _reloading = false;
        _carrierWatchPanel.reevaluate();
    }

    public void updateMeasurement(Measurement measurement) {
        _carrierWatchPanel.updateMeasurement(measurement);
    }

    CarrierWatchPanel getCarrierWatchPanel() {
        return _carrierWatchPanel;
    }

    ///////////////////////////////////////////////////////////
    // CarrierMonitorPlayer Listener Implementation
    //

    @Override
    public void playStarted() {
    }

    /**
     * Only measurementAnalyzed changes the grid; this callback and the other empty ones need no
     * action here.
     */
    @Override
    public void stopped() {
    }

    @Override
    public void measurementStarted(Measurement measurement) {
    }

    @Override
    public void measurementAnalyzed(final Measurement measurement) {
        // The grid update runs on the Swing event thread, where Swing components must be changed,
        // whatever thread the player calls from.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A hidden frame is brought up to date by reloadFromModel when it is shown.
                if (isVisible()) {
                    updateMeasurement(measurement);
                }
            }
        });
    }

    @Override
    public void measurementFinished(Measurement measurement) {
    }
}
