package com.pellevex.decimator.model.carriermonitor.measurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Carrier Monitor feature supports multiple measurements.  All the measurements
 * that make up that data a user defines in the Carrier Monitor are captured in this model.  This
 * class provides the ability to add, delete and move measurements up and down in the list. 
 */
public class MeasurementModel
{
    /**
     * The map is keyed by name, so adding a second measurement with an existing name replaces it
     * in the map but appends a duplicate name to the order list.
     */
    private HashMap<String, Measurement> _measurements = new HashMap<String, Measurement>();
    /**
     * Copy-on-write lists give iteration a snapshot, so listeners and callers can loop while the
     * order is changed.
     */
    private CopyOnWriteArrayList<String> _measurementNameOrderList = new CopyOnWriteArrayList<String>();
    private CopyOnWriteArrayList<MeasurementModelListener> _measurementModelListeners = new CopyOnWriteArrayList<MeasurementModelListener>();
    /**
     * This lock guards only add and remove; the fire methods iterate the copy-on-write list
     * without it.
     */
    private final Object _measurementModelListenersLock = new Object();

    /**
    * add a measurement
    *  
    * @param measurement measurement to add
    */
    public void addMeasurement(Measurement measurement)
    {
        _measurements.put(measurement.getName(), measurement);
        _measurementNameOrderList.add(measurement.getName());
        // Listeners are told after both the map and the order list are updated.
        fireMeasurementAdded(measurement);
    }

    /**
     * delete the measurement
     * 
     * @param measurement measurement to remove
     */
    public void deleteMeasurement(Measurement measurement)
    {
        // Unknown names are ignored and no event fires.
        if (_measurements.containsKey(measurement.getName()))
        {
            _measurements.remove(measurement.getName());
            for (String key : _measurementNameOrderList)
            {
                if (key.equals(measurement.getName()))
                {
                    // Removing during the loop is allowed because the copy-on-write iterator works
                    // on a snapshot; the break stops at the first matching name.
                    _measurementNameOrderList.remove(key);
                    fireMeasurementDeleted(measurement);
                    break;
                }
            }
        }
    }

    /**
     * move the measurement "down" in the list
     * 
     * @param measurement measurement to shift "down" in the list
     */
    public void moveMeasurementDown(Measurement measurement)
    {
        if (_measurements.containsKey(measurement.getName()))
        {
            for (int i = 0; i < _measurementNameOrderList.size(); i++)
            {
                if (_measurementNameOrderList.get(i).equals(measurement.getName()))
                {
                    // Check that its not already at the bottom. 
                    if (i != (_measurementNameOrderList.size() - 1))
                    {
                        String value = _measurementNameOrderList.get(i);
                        // Remove then insert at i + 1 swaps it with the next name; e.g. [A, B, C]
                        // moving A gives [B, A, C].
                        _measurementNameOrderList.remove(i);
                        _measurementNameOrderList.add(i + 1, value);
                        fireMeasurementMovedDown(measurement);
                        break;
                    }
                }
            }
        }
    }

    /**
     * move the measurement "up" in the list
     * 
     * @param measurement measurement to shift "up" in the list
     */
    public void moveMeasurementUp(Measurement measurement)
    {
        if (_measurements.containsKey(measurement.getName()))
        {
            for (int i = 0; i < _measurementNameOrderList.size(); i++)
            {
                if (_measurementNameOrderList.get(i).equals(measurement.getName()))
                {
                    // Check that its not already at the top. 
                    if (i != 0)
                    {
                        String value = _measurementNameOrderList.get(i);
                        _measurementNameOrderList.remove(i);
                        _measurementNameOrderList.add(i - 1, value);
                        fireMeasurementMovedUp(measurement);
                        break;
                    }
                }
            }
        }
    }

    /**
     * get the current list of measurements
     * 
     * @return the current measurement names
     */
    public ArrayList<String> getMeasurementOrderedNames()
    {
        // Returns a copy, so callers cannot change the stored order.
        return new ArrayList<String>(_measurementNameOrderList);
    }

    /**
     * get the current measurements
     * 
     * @return the measurements keyed by name
     */
    public HashMap<String, Measurement> getMeasurements()
    {
        // Returns the live map; changes made through it bypass the order list and listeners.
        return _measurements;
    }

    /**
     * gets a specific measurement by name
     * 
     * @param name measurement label to lookup
     * 
     * @return measurement matching the name
     */
    public Measurement getMeasurement(String name)
    {
        return _measurements.get(name);
    }

    /**
    * tests if a measurement by the given name exists
    *  
    * @param name measurement label
    */
    public boolean measurementExists(String name)
    {
        return _measurements.containsKey(name);
    }

    /**
     * add a listener for model changes
     * 
     * @param listener a measurement model listener
     */
    public void addMeasurementModelListener(MeasurementModelListener listener)
    {
        synchronized (_measurementModelListenersLock)
        {
            _measurementModelListeners.add(listener);
        }
    }

    /**
     * remove a listener from the model
     * 
     * @param listener measurement model listener
     */
    public void removeMeasurementModelListener(MeasurementModelListener listener)
    {
        synchronized (_measurementModelListenersLock)
        {
            _measurementModelListeners.remove(listener);
        }
    }

    /**
     * tell all the listener that a measurement has been added to the model
     *  
     * @param measurement measurement added
     */
    public void fireMeasurementAdded(Measurement measurement)
    {
        for (MeasurementModelListener listener : _measurementModelListeners)
        {
            listener.measurementAdded(measurement);
        }
    }

    /**
     * tell all the listeners that a measurement has been deleted from the model
     *   
     * @param measurement measurement deleted from model
     */
    public void fireMeasurementDeleted(Measurement measurement)
    {
        for (MeasurementModelListener listener : _measurementModelListeners)
        {
            listener.measurementDeleted(measurement);
        }
    }

    /**
     * tell all the listeners that a measurement has been moved down in the model
     *   
     * @param measurement measurement moved down in model
     */
    public void fireMeasurementMovedDown(Measurement measurement)
    {
        for (MeasurementModelListener listener : _measurementModelListeners)
        {
            listener.measurementMovedDown(measurement);
        }
    }

    /**
     * tell all the listeners that a measurement has been moved up in the model
     *   
     * @param measurement measurement moved up in model
     */
    public void fireMeasurementMovedUp(Measurement measurement)
    {
        for (MeasurementModelListener listener : _measurementModelListeners)
        {
            listener.measurementMovedUp(measurement);
        }
    }

    /**
     * delete all the measurements
     */
    public void clear()
    {
        // Names are copied first so the removal loop does not depend on the list it is changing.
        ArrayList<String> measurementListCopy = new ArrayList<String>();
        for (String name : _measurementNameOrderList)
        {
            measurementListCopy.add(name);
        }

        for (String name : measurementListCopy)
        {
            if (_measurements.containsKey(name))
            {
                Measurement measurement = _measurements.get(name);
                _measurements.remove(name);
                _measurementNameOrderList.remove(name);
                // One delete event fires per measurement, in display order.
                fireMeasurementDeleted(measurement);
            }
        }
    }
}
