package com.pellevex.decimator.view.menu.bandwidth;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.FrequencyEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/***
 * Custom Rbw Panel for Decimator 3 bandwidth control. The rbw settings supported for D3 are 1 Hz to 15 MHz bandwidths.
 *
 */
public class RbwD3EditPanel extends FrequencyEditPanel implements RbwEditInterface, MouseWheelListener {
    private static final long serialVersionUID = -2182237247674886054L;

    /**
     * Fixed 1-3-10 ladder from 1 Hz to 15 MHz; the last step is 10 MHz to 15 MHz rather than 30
     * MHz.
     */
    private static final Rbw RBW_1HZ = new Rbw(1d, FrequencyUnit.HZ);
    private static final Rbw RBW_3HZ = new Rbw(3d, FrequencyUnit.HZ);
    private static final Rbw RBW_10HZ = new Rbw(10d, FrequencyUnit.HZ);
    private static final Rbw RBW_30HZ = new Rbw(30d, FrequencyUnit.HZ);
    private static final Rbw RBW_100HZ = new Rbw(100d, FrequencyUnit.HZ);
    private static final Rbw RBW_300HZ = new Rbw(300d, FrequencyUnit.HZ);
    private static final Rbw RBW_1KHZ = new Rbw(1d, FrequencyUnit.KHZ);
    private static final Rbw RBW_3KHZ = new Rbw(3d, FrequencyUnit.KHZ);
    private static final Rbw RBW_10KHZ = new Rbw(10d, FrequencyUnit.KHZ);
    private static final Rbw RBW_30KHZ = new Rbw(30d, FrequencyUnit.KHZ);
    private static final Rbw RBW_100KHZ = new Rbw(100d, FrequencyUnit.KHZ);
    private static final Rbw RBW_300KHZ = new Rbw(300d, FrequencyUnit.KHZ);
    private static final Rbw RBW_1MHZ = new Rbw(1d, FrequencyUnit.MHZ);
    private static final Rbw RBW_3MHZ = new Rbw(3d, FrequencyUnit.MHZ);
    private static final Rbw RBW_10MHZ = new Rbw(10d,FrequencyUnit.MHZ);
    private static final Rbw RBW_15MHZ = new Rbw(15d, FrequencyUnit.MHZ);

    /**
     * Ordered by ascending Hz; the range check uses the first and last entries as bounds and the
     * wheel stepping walks neighbours, so new entries must keep this order.
     */
    private ArrayList<Rbw> _incrementalRbwList = new ArrayList<>(Arrays.asList( RBW_1HZ,RBW_3HZ,RBW_10HZ,RBW_30HZ,
            RBW_100HZ,RBW_300HZ,RBW_1KHZ,RBW_3KHZ,RBW_10KHZ,RBW_30KHZ,RBW_100KHZ,RBW_300KHZ,RBW_1MHZ,
            RBW_3MHZ,RBW_10MHZ,RBW_15MHZ));

    /***
     * Constructor for setting up the panel for Rbw settings. The decimator object is there so Edit panel
     * can send the setting commands to it.
     * @param title to display.
     * @param layeredGridPanel that is manipulating the settings.
     * @param decimator object that controls the settings and waveforms.
     * @param actualSettings settings provide the panel with the actual hardware settings.
     * @param desiredSettings settings are what the panel info is displaying.
     * @param sessionId sessionId of where the event originated. This is a unique instance associated with
     * a GridCell and is different than the Hardware sessionId.
     */
    public RbwD3EditPanel(String title, LayeredGridPanel layeredGridPanel, Decimator decimator,
            Settings actualSettings, Settings desiredSettings, SessionId sessionId) {
        super(title, layeredGridPanel, decimator, actualSettings, desiredSettings, sessionId);

        // Remove the listener from the text field that scrolled with the mouse wheel up/down and replace with a listener on the
        // edit panel.
        _frequencyTextField.removeMouseWheelListener(_frequencyTextField);
        // With the panel as the listener, wheel steps follow the RBW ladder instead of the text
        // field's own scrolling.
        _frequencyTextField.addMouseWheelListener(this);


        // Add a listener on the OK button that sends the manual mode and the entered Rbw object.
        _okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Build a Rbw object from the current value of the GUI data fields.
                Rbw newRbw = getValidRbw(true);
                // Send it to the controller as a setting, if it is not null.
                if (newRbw != null) {
                    // Only reached when the typed value parsed and lay within 1 Hz to 15 MHz;
                    // out-of-range input leaves the edit layer open with the error shown.
                    _desiredValue.setValid();
                    List<Setting> settings = new ArrayList<Setting>();
                    // The mode goes first in the list, so the typed value is sent together with
                    // manual mode rather than after it.
                    settings.add(RbwMode.MANUAL);
                    settings.add((Setting) newRbw);
                    _decimator.setSettings(settings, _desiredSettings, _sessionId);
                    // The desired model is updated after the controller call, and with the same
                    // list, so both see one mode/value pair.
                    _desiredSettings.setSettings(settings, true);

                    _layeredGridPanel.hideEditLayer();
                }
            }
        });
    }

    // This panel displays a rbw setting.
    @Override
    public void init() {
        // Get the current handler's desired settings
        // Load the desired Rbw value and pre-select the appropriate list items.
        Rbw desiredRbw = (Rbw) _desiredSettings.getSetting(SettingKey.RBW);
        // The actual value is also shown in the desired unit, so the two readouts compare
        // directly, e.g. actual 3000 Hz shown as 3 with KHZ.
        _desiredValue.setText(desiredRbw.toValueString(desiredRbw.getFrequencyUnit()));
        _unitsComboBox.setSelectedItem(desiredRbw.getFrequencyUnit());

        // Get the current Actual Rbw value
        Rbw actualRbw = (Rbw) _actualSettings.getSetting(SettingKey.RBW);
        // Load the actual Rbw value.
        _actualValue.setText(actualRbw.toValueString(desiredRbw.getFrequencyUnit()));
        _actualUnits.setText(desiredRbw.getFrequencyUnit().toString());
    }

    /***
     * Called when the desired rbw is changed elsewhere.
     */
    @Override
    public void setRbw(Rbw rbw) {
        // Get & display the updated desired Rbw value and pre-select the appropriate list items.
        init();
    }

    /***
     * Builds a Rbw object from the text field and the units combo box.
     * This method does NOT update the desiredSettings object.
     * When valueIsLegal is set, values outside the supported range are rejected.
     * Returns null if the text is not a number or the value is out of range.
     */
    private Rbw getValidRbw(boolean valueIsLegal) {
        // Check value for legality.
        Rbw newRbw = null;
        String freqValue = "";
        try {
            freqValue = _frequencyTextField.getText();
            // Any parse failure, including a null unit from the combo box, lands in the catch
            // below and returns null.
            double newFreq = Double.valueOf(freqValue);
            FrequencyUnit newUnits = (FrequencyUnit) _unitsComboBox.getSelectedItem();
            Rbw parsedRbw = new Rbw(newFreq ,newUnits );
            if(valueIsLegal) {
                // Bounds are inclusive and compared in Hz, so 0.5 KHZ (500 Hz) passes while 20 MHZ
                // is rejected.
                if(!(parsedRbw.getValueHz() >= _incrementalRbwList.get(0).getValueHz() && parsedRbw.getValueHz() <= _incrementalRbwList.get(_incrementalRbwList.size()- 1).getValueHz()))
                {
                    _frequencyTextField.setError(freqValue + " " + newUnits.toString() +" must be between " + _incrementalRbwList.get(0).toDisplayString(_incrementalRbwList.get(0).getFrequencyUnit()) + " and " +
                            _incrementalRbwList.get(_incrementalRbwList.size()- 1).toDisplayString(_incrementalRbwList.get(_incrementalRbwList.size()- 1).getFrequencyUnit()));
                }
                else{
                    newRbw = parsedRbw;
                    _frequencyTextField.setValid();
                }
            }
            else {
                // Without the range check, an out-of-range value still parses, so the wheel can
                // step it back onto the ladder.
                newRbw = parsedRbw;
                _frequencyTextField.setValid();
            }
        }
        catch (Exception e) {
            _frequencyTextField.setError(freqValue + " needs to be an number.");
        }
        return newRbw;
    }

    /**
     *
     * @param e The mouse wheel movement event info
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Compute the new value.
        Rbw rbw = getValidRbw(false);
        if(rbw!=null) {
            // A negative wheel rotation means scrolling up, which raises the bandwidth.
            boolean up = e.getWheelRotation() < 0;

            Rbw newRbw = getNextIncrementalRbw(rbw, up);
            if (newRbw != null) {
                _frequencyTextField.setText(String.valueOf(newRbw.getValue()));
                _unitsComboBox.setSelectedItem(newRbw.getFrequencyUnit());
            }
        }
    }

    /**
     * Returns the neighbouring ladder entry above or below the given value, as a new Rbw. Values
     * off the ladder snap to the nearest entry in the scroll direction, e.g. 2 KHZ goes up to 3
     * KHZ and down to 1 KHZ.
     */
    private Rbw getNextIncrementalRbw(Rbw selectedRbw, boolean increase){
        // If the user scrolls up, the mouse wheel rotation is negative (up = -1).
        Rbw newRbw = null;
        if (increase) {
            // Values below 1 Hz jump straight to the first entry.
            if(!(selectedRbw.getValueHz() < _incrementalRbwList.get(0).getValueHz())) {
                // The last entry is never tested; a value at or above 10 MHz leaves newRbw null
                // and is caught by the fallback below, which gives 15 MHz.
                for (int i = 0; i < _incrementalRbwList.size() - 1; i++) {
                    Rbw testRbw = _incrementalRbwList.get(i);
                    if (selectedRbw.getValueHz() < testRbw.getValueHz()) {
                        newRbw = new Rbw(testRbw.getValue(), testRbw.getFrequencyUnit());
                        break;
                    }
                    // Exact equality on doubles, so a value must match an entry's Hz exactly to
                    // step past it; otherwise the strictly-greater branch applies.
                    if (selectedRbw.getValueHz() == testRbw.getValueHz()) {
                        if ((i + 1) < _incrementalRbwList.size()) {
                            newRbw = new Rbw(_incrementalRbwList.get(i + 1).getValue(), _incrementalRbwList.get(i + 1).getFrequencyUnit());
                        } else {
                            newRbw = new Rbw(_incrementalRbwList.get(_incrementalRbwList.size() - 1).getValue(), _incrementalRbwList.get(_incrementalRbwList.size() - 1).getFrequencyUnit());
                        }
                        break;
                    }
                }
            }
            else{
                newRbw = new Rbw(_incrementalRbwList.get(0).getValue(), _incrementalRbwList.get(0).getFrequencyUnit());
            }
            // Covers values at or above the top of the ladder, keeping the upper end at 15 MHz.
            if(newRbw == null){
                newRbw = new Rbw(_incrementalRbwList.get(_incrementalRbwList.size()-1).getValue(), _incrementalRbwList.get(_incrementalRbwList.size()-1).getFrequencyUnit());
            }
        } else {
            // Values above 15 MHz jump straight to the top entry.
            if(!(selectedRbw.getValueHz() > _incrementalRbwList.get(_incrementalRbwList.size() - 1).getValueHz())) {
                for (int i = _incrementalRbwList.size() - 1; i >= 0; i--) {
                    Rbw testRbw = _incrementalRbwList.get(i);
                    if (selectedRbw.getValueHz() > testRbw.getValueHz()) {
                        return new Rbw(testRbw.getValue(), testRbw.getFrequencyUnit());
                    } else if (selectedRbw.getValueHz() == testRbw.getValueHz()) {
                        // When the match is at index 1, this falls through to index 0 as well, so
                        // both paths give 1 Hz at the bottom.
                        if ((i - 1) > 0) {
                            return new Rbw(_incrementalRbwList.get(i - 1).getValue(), _incrementalRbwList.get(i - 1).getFrequencyUnit());
                        } else {
                            return new Rbw(_incrementalRbwList.get(0).getValue(), _incrementalRbwList.get(0).getFrequencyUnit());
                        }
                    }
                }
            }
            else {
                newRbw = new Rbw(_incrementalRbwList.get(_incrementalRbwList.size() - 1).getValue(), _incrementalRbwList.get(_incrementalRbwList.size() - 1).getFrequencyUnit());
            }
        }
    // For downward scrolling this is reached only for values above the ladder or below 1 Hz; the
    // latter returns null and the field stays unchanged.
    return newRbw;
    }
}
