/*
 * Turns an interleaved array of raw floats into a list of I/Q points and carries the sample
 * counters and configuration response that came with them. The constructor pairs element 2k with
 * 2k+1, so {1.0, 2.0, 3.0, 4.0} becomes (1.0, 2.0) and (3.0, 4.0), and getNumPoints returns 2.
 * getIqDataPointList exposes the held list itself, while getIqDataPointListCopy hands out new
 * point objects.
 */
package com.pellevex.decimator.model.iqdata;

import com.pellevex.decimator.controller.ConfigTimeResponse;
import com.pellevex.decimator.util.DecimatorLogger;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Decimator IQ Data
 */

public class IqData {

    private static Logger _logger = DecimatorLogger.getLogger(IqData.class.getName());

    // fields
    private final ArrayList<IqDataPoint> _iqData;
    private final long _totalSamples;
    private final long _overrangeSamples;
    private final ConfigTimeResponse _configTimeResponse;

    ////////////////////////////////////////////
    //  Constructors
    ////////////////////////////////////////////
    public IqData(float[] rawsamples, long totalSamples, long overrangeSamples,
                  ConfigTimeResponse configTimeResponse) {
        _totalSamples = totalSamples;
        _overrangeSamples = overrangeSamples;
        _configTimeResponse = configTimeResponse;
        _iqData = new ArrayList<IqDataPoint>();
        // rawsamples needs an even length; an odd last element makes rawsamples[i + 1] run past
        // the end and throw ArrayIndexOutOfBoundsException. An empty array gives an empty list.
        for (int i = 0; i < rawsamples.length; i = i + 2) {
            IqDataPoint iqDataPoint = new IqDataPoint(rawsamples[i], rawsamples[i + 1]);
            _iqData.add(iqDataPoint);
        }
    }

    /**
     * Equality WITHOUT timestamp and config values.  Compares only the i and q data point values
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IqData other = (IqData) obj;
        // Unequal counts end the check early; otherwise points are compared pairwise by index with
        // IqDataPoint.equals.
        if (other.getNumPoints() != getNumPoints())
            return false;
        boolean equal = true;
        // Each pass builds fresh copies of both lists, and the loop goes on past a mismatch, so
        // the result is known only once every index has been visited.
        for (int i = 0; i < other.getIqDataPointListCopy().size(); i++) {
            if (!other.getIqDataPointListCopy().get(i).equals(this.getIqDataPointListCopy().get(i))) {
                equal = false;
            }
        }
        return equal;
    }


    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getNumPoints() - 1.
     */
    public IqDataPoint getIqDataPoint(int i) {
        return _iqData.get(i);
    }

    public long getOverrangeSamples() {
        return _overrangeSamples;
    }

    public long getTotalSamples() {
        return _totalSamples;
    }

    /**
     * Returns the internal list, so adding or removing through it changes this object even though
     * the field is final.
     */
    public ArrayList<IqDataPoint> getIqDataPointList() {
        return _iqData;
    }

    public ArrayList<IqDataPoint> getIqDataPointListCopy() {
        ArrayList<IqDataPoint> iqDataPointArrayCopy = new ArrayList<IqDataPoint>();

        for (IqDataPoint iqDataPoint : _iqData) {
            iqDataPointArrayCopy.add(new IqDataPoint(iqDataPoint));
        }
        return iqDataPointArrayCopy;
    }

    public int getNumPoints() {
        return _iqData.size();
    }

    public ConfigTimeResponse getConfigTimeResponse() {
        return _configTimeResponse;
    }

    public String toDebugString() {
        // Points (1.0, 2.0) and (3.0, 4.0) give "[[1.0, 2.0],[3.0, 4.0]]"; an empty list gives
        // "[]".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");

        for (int i = 0; i < _iqData.size(); i++) {
            IqDataPoint iqDataPoint = _iqData.get(i);
            stringBuffer.append(iqDataPoint.toDebugString());
            if (i < _iqData.size() - 1) stringBuffer.append(",");
        }
        stringBuffer.append("]");
        return stringBuffer.toString();
    }
}
