/*
 * Lets the user enter a video bandwidth (VBW) as a number plus a unit, or step through a fixed
 * table of standard VBW values with the mouse wheel, then send the chosen value to the decimator.
 * init fills the fields from the desired and actual settings, and setVbw calls it again. Wheel
 * events call getValidVbw without the range check, then getNextIncrementalVbw picks the
 * neighbouring table entry and writes it back into the text field and unit box. The OK button
 * calls getValidVbw with the range check, and only a value inside the table's span is sent and
 * stored.
 */
package com.pellevex.decimator.view.menu.bandwidth;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Vbw;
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

/**
 * Takes over the frequency text field's mouse wheel, so scrolling steps through the 1-3-10 table
 * instead of using the field's own wheel handling.
 */
public class VbwEditPanel extends FrequencyEditPanel implements VbwEditInterface, MouseWheelListener
{
    private static final Vbw VBW_1HZ = new Vbw(1.0, FrequencyUnit.HZ);
    private static final Vbw VBW_3HZ = new Vbw(3.0, FrequencyUnit.HZ);
    private static final Vbw VBW_10HZ = new Vbw(10.0, FrequencyUnit.HZ);
    private static final Vbw VBW_30HZ = new Vbw(30.0, FrequencyUnit.HZ);
    private static final Vbw VBW_100HZ = new Vbw(100.0, FrequencyUnit.HZ);
    private static final Vbw VBW_300HZ = new Vbw(300.0, FrequencyUnit.HZ);
    private static final Vbw VBW_1KHZ = new Vbw(1.0, FrequencyUnit.KHZ);
    private static final Vbw VBW_3KHZ = new Vbw(3.0, FrequencyUnit.KHZ);
    private static final Vbw VBW_10KHZ = new Vbw(10.0, FrequencyUnit.KHZ);
    private static final Vbw VBW_30KHZ = new Vbw(30.0, FrequencyUnit.KHZ);
    private static final Vbw VBW_100KHZ = new Vbw(100.0, FrequencyUnit.KHZ);
    private static final Vbw VBW_300KHZ = new Vbw(300.0, FrequencyUnit.KHZ);
    private static final Vbw VBW_1MHZ = new Vbw(1.0, FrequencyUnit.MHZ);
    private static final Vbw VBW_3MHZ = new Vbw(3.0, FrequencyUnit.MHZ);
    private static final Vbw VBW_10MHZ = new Vbw(10.0, FrequencyUnit.MHZ);
    private static final Vbw VBW_15MHZ = new Vbw(15.0, FrequencyUnit.MHZ);

    private static final long serialVersionUID = -105770062177423742L;
    
    
    /**
     * Must stay sorted from smallest to largest in Hz. The range check uses the first and last
     * entries as the allowed limits (1 Hz to 15 MHz), and both stepping searches depend on the
     * order.
     */
    private ArrayList<Vbw> _incrementalVbwList = new ArrayList<Vbw>(Arrays.asList(VBW_1HZ,
                                                                                  VBW_3HZ,
                                                                                  VBW_10HZ,
                                                                                  VBW_30HZ,
                                                                                  VBW_100HZ,
                                                                                  VBW_300HZ,
                                                                                  VBW_1KHZ,
                                                                                  VBW_3KHZ,
                                                                                  VBW_10KHZ,
                                                                                  VBW_30KHZ,
                                                                                  VBW_100KHZ,
                                                                                  VBW_300KHZ,
                                                                                  VBW_1MHZ,
                                                                                  VBW_3MHZ,
                                                                                  VBW_10MHZ,
                                                                                  VBW_15MHZ));

    /**
     * Creates a new VBW edit panel.
     * @param title Title of the edit panel.
     * @param layeredGridPanel Layered grid panel that will contain the edit panel.
     */
    public VbwEditPanel(String title, LayeredGridPanel layeredGridPanel, Decimator decimator, Settings desiredSettings, Settings actualSettings, SessionId sessionId)
    {
        super(title, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);

        // The text field is registered as its own wheel listener. Removing it before adding this
        // panel stops one wheel event from being handled twice.
        _frequencyTextField.removeMouseWheelListener(_frequencyTextField);
        _frequencyTextField.addMouseWheelListener(this);

        // Nothing is sent, and the panel stays open with the field's error shown, when the text is
        // not a number or falls outside the table's span.
        _okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Vbw vbw = getValidVbw(true);
                if (vbw != null)
                {
                    _desiredValue.setValid();
                    // The value goes to the decimator first and is then recorded in the desired
                    // settings. Both calls take the same one-element list.
                    List dataList = new ArrayList<>();
                    dataList.add(vbw);
                    _decimator.setSettings(dataList, _desiredSettings, _sessionId);
                    _desiredSettings.setSettings(dataList, true);
                    _layeredGridPanel.hideEditLayer();
                }
            }
        });
    }

    @Override
    public void init()
    {
        // Both the desired and the actual value are shown in the desired value's unit. For
        // example, an actual 3 kHz shows as a 3000 Hz value when the desired unit is Hz.
        Vbw desiredVbw = (Vbw)_desiredSettings.getSetting(SettingKey.VBW);
        _desiredValue.setText(desiredVbw.toValueString(desiredVbw.getFrequencyUnit()));
        _unitsComboBox.setSelectedItem(desiredVbw.getFrequencyUnit());

        Vbw actualVbw = (Vbw)_actualSettings.getSetting(SettingKey.VBW);
        _actualValue.setText(actualVbw.toValueString(desiredVbw.getFrequencyUnit()));
        _actualUnits.setText(desiredVbw.getFrequencyUnit().toString());
    }

    @Override
    public void setVbw(Vbw vbw)
    {
        // The argument is not used. The panel reloads both values from the settings objects, which
        // are expected to hold the new VBW already.
        init();
    }
    
    /**
     * Returns null after putting an error message on the text field. With errorCheck false, any
     * number is accepted, so the wheel can start from a value outside the table.
     */
    private Vbw getValidVbw(boolean errorCheck)
    {
        Vbw vbw = null;
        String valueText = "";
        try
        {
            valueText = _frequencyTextField.getText();
            // A blank or non-numeric entry makes Double.valueOf throw, and the catch below reports
            // it. valueText is read first so the message can quote what was typed.
            double value = Double.valueOf(valueText);
            FrequencyUnit frequencyUnit = (FrequencyUnit)_unitsComboBox.getSelectedItem();

            Vbw candidateVbw = new Vbw(value, frequencyUnit);

            if (errorCheck)
            {
                // Compares in Hz so that units don't matter: 0.5 Hz and 20 MHz are rejected, while
                // 3 kHz (3000 Hz) passes.
                if ((candidateVbw.getValueHz() >= _incrementalVbwList.get(0).getValueHz()) &&
                        (candidateVbw.getValueHz() <= _incrementalVbwList.get(_incrementalVbwList.size()-1).getValueHz()))
                {
                    // Is valid
                    vbw = candidateVbw;
                    _frequencyTextField.setValid();
                }
                else
                {
                    // Is not valid
                    _frequencyTextField.setError(valueText + " " + frequencyUnit.toString() + " must be between " +
                                                 _incrementalVbwList.get(0).toDisplayString(_incrementalVbwList.get(0).getFrequencyUnit()) + " and " +
                                                 _incrementalVbwList.get(_incrementalVbwList.size()-1).toDisplayString(_incrementalVbwList.get(_incrementalVbwList.size()-1).getFrequencyUnit()));
                }
            }
            else
            {
                // Is valid
                vbw = candidateVbw;
                _frequencyTextField.setValid();
            }
        }
        catch (Exception e)
        {
            _frequencyTextField.setError(valueText + " needs to be an number.");
        }

        return vbw;
    }
    
    @Override
    public void mouseWheelMoved(MouseWheelEvent event)
    {
        // A negative rotation (wheel moved away from the user) steps up the table, and a positive
        // one steps down.
        Vbw vbw = getValidVbw(false);
        if (vbw != null)
        {
            Vbw nextVbw = getNextIncrementalVbw(vbw, event.getWheelRotation() < 0);
            if (nextVbw != null)
            {
                // Writes the entry's own value and unit, e.g. "3.0" with kHz, rather than
                // converting to the unit the user had selected.
                _frequencyTextField.setText(String.valueOf(nextVbw.getValue()));
                _unitsComboBox.setSelectedItem(nextVbw.getFrequencyUnit());
            }
        }
    }
    
    /**
     * Returns a copy of the table entry next to vbw in the given direction, or the nearest end
     * entry when vbw lies outside the table. Input between two entries snaps to the next one in
     * the direction of travel. Going up from 2 kHz gives 3 kHz. Going down from 2 kHz gives 1 kHz.
     */
    private Vbw getNextIncrementalVbw(Vbw vbw, boolean increasing)
    {
        Vbw nextVbw = null;
        
        if (increasing)
        {
            if (vbw.getValueHz() < _incrementalVbwList.get(0).getValueHz())
            {
                // This is below the range so just return the smallest VBW value
                nextVbw = new Vbw(_incrementalVbwList.get(0).getValue(), _incrementalVbwList.get(0).getFrequencyUnit());
            }
            else
            {
                // Stops before the last entry. A value equal to 15 MHz therefore matches nothing
                // here, and the null check below returns 15 MHz again.
                for (int i = 0; i < _incrementalVbwList.size()-1; i++)
                {
                    Vbw current = _incrementalVbwList.get(i);
                    if (vbw.getValueHz() < current.getValueHz())
                    {
                        nextVbw = new Vbw(current.getValue(), current.getFrequencyUnit());
                        break;
                    }
                    else if (vbw.getValueHz() == current.getValueHz())
                    {
                        // Going up from exactly 10 kHz matches index 8 and returns index 9, which
                        // is 30 kHz.
                        if ((i+1) < _incrementalVbwList.size())
                        {
                            // Not at the top of table
                            nextVbw = new Vbw(_incrementalVbwList.get((i+1)).getValue(), _incrementalVbwList.get((i+1)).getFrequencyUnit());
                        }
                        else
                        {
                            // At the top of the table
                            nextVbw = new Vbw(_incrementalVbwList.get(_incrementalVbwList.size()-1).getValue(), _incrementalVbwList.get(_incrementalVbwList.size()-1).getFrequencyUnit());
                        }
                        break;
                    }
                }
            }

            // This covers values above 15 MHz and a value equal to the top entry, so stepping up
            // never leaves the table.
            if (nextVbw == null)
            {
                // This is above the range so just return the largest VBW value
                nextVbw = new Vbw(_incrementalVbwList.get(_incrementalVbwList.size()-1).getValue(), _incrementalVbwList.get(_incrementalVbwList.size()-1).getFrequencyUnit());
            }
        }
        else // decreasing
        {
            if (vbw.getValueHz() > _incrementalVbwList.get(_incrementalVbwList.size()-1).getValueHz())
            {
                // This is above the range so just return the largest VBW value
                nextVbw = new Vbw(_incrementalVbwList.get(_incrementalVbwList.size()-1).getValue(), _incrementalVbwList.get(_incrementalVbwList.size()-1).getFrequencyUnit());
            }
            else
            {
                // Scans from the top down, so the first entry smaller than vbw is the nearest one
                // below it. Matches return straight away and never reach the final return.
                for (int i = _incrementalVbwList.size()-1; i >= 0; i--)
                {
                    Vbw current = _incrementalVbwList.get(i);
                    if (vbw.getValueHz() > current.getValueHz())
                    {
                        return new Vbw(current.getValue(), current.getFrequencyUnit());
                    }
                    else if (vbw.getValueHz() == current.getValueHz())
                    {
                        // Going down from exactly 10 Hz (index 2) returns index 1, which is 3 Hz.
                        // At index 1 or 0, the result is the 1 Hz bottom entry, so stepping down
                        // stops there.
                        if ((i-1) > 0)
                        {
                            // Not at the bottom of the table
                            return new Vbw(_incrementalVbwList.get(i-1).getValue(), _incrementalVbwList.get(i-1).getFrequencyUnit());
                        }
                        else
                        {
                            // At the bottom of the list
                            return new Vbw(_incrementalVbwList.get(0).getValue(), _incrementalVbwList.get(0).getFrequencyUnit());
                        }
                    }
                }
            }
        }
        
        return nextVbw;
    }
}
