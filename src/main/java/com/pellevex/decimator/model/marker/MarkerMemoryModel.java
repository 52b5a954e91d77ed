/*
 * Mutable state of one marker: how it is drawn (style, shape, color), which trace it reads, and
 * position data for a marker point and a reference point, each held as a frequency, a trace point
 * and a BufferedImage, plus a band power value. MarkerModel creates these with per-index colors
 * and shapes, and its clear() and removeAllCrossPolMarkers() reset them through clear() below.
 * Getters return the held objects themselves.
 */
package com.pellevex.decimator.model.marker;

import com.pellevex.decimator.model.ColorCfg;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.Power;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class MarkerMemoryModel implements ColorCfg {

    // data
    private MarkerStyle _style = MarkerStyle.OFF;
    private MarkerShape _shape = MarkerShape.PLUS;
    private Color _color = null;
    private MarkerTrace _markerTrace = MarkerTrace.CURRENT;
    private Frequency _frequency = null;
    private TracePoint _tracePoint = null;
    private BufferedImage _frequencyImage = null;
    /**
     * The reference point is kept apart from the marker point, and clear() empties both.
     */
    private Frequency _referenceFrequency = null;
    private TracePoint _referenceTracePoint = null;
    private BufferedImage _referenceFrequencyImage = null;
    /**
     * clear() does not touch this field; MarkerModel.clear sets it to null separately.
     */
    private Power _bandPower = null;

    public MarkerMemoryModel() {
    }


    // getters

    public MarkerStyle getMarkerStyle() {
        return _style;
    }

    public MarkerShape getMarkerShape() {
        return _shape;
    }

    @Override
    public Color getColor() {
        return _color;
    }

    public MarkerTrace getMarkerTrace() {
        return _markerTrace;
    }

    public Frequency getFrequency() {
        return _frequency;
    }

    public TracePoint getTracePoint() {
        return _tracePoint;
    }

    public BufferedImage getFrequencyImage() {
        return _frequencyImage;
    }

    public Frequency getReferenceFrequency() {
        return _referenceFrequency;
    }

    public TracePoint getReferenceTracePoint() {
        return _referenceTracePoint;
    }

    public BufferedImage getReferenceFrequencyImage() {
        return _referenceFrequencyImage;
    }

    public Power getBandPower() {
        return _bandPower;
    }


    // setters

    public void setMarkerStyle(MarkerStyle markerStyle) {
        _style = markerStyle;
    }

    public void setMarkerShape(MarkerShape markerShape) {
        _shape = markerShape;
    }

    @Override
    public void setColor(Color color) {
        _color = color;
    }

    public void setMarkerTrace(MarkerTrace markerTrace) {
        _markerTrace = markerTrace;
    }

    public void setFrequency(Frequency frequency) {
        _frequency = frequency;
    }

    public void setTracePoint(TracePoint tracePoint) {
        _tracePoint = tracePoint;
    }

    public void setFrequencyImage(BufferedImage frequencyImage) {
        _frequencyImage = frequencyImage;
    }

    public void setReferenceFrequency(Frequency referenceFrequency) {
        _referenceFrequency = referenceFrequency;
    }

    public void setReferenceTracePoint(TracePoint referenceTracePoint) {
        _referenceTracePoint = referenceTracePoint;
    }

    public void setReferenceFrequencyImage(BufferedImage referenceFrequencyImage) {
        _referenceFrequencyImage = referenceFrequencyImage;
    }

    public void setBandPower(Power bandPower) {
        _bandPower = bandPower;
    }

    /**
     * Resets only the six position fields; style, shape, color, trace and band power survive, so a
     * full reset must also set those, as MarkerModel.clear does.
     */
    public void clear() {
        setFrequency(null);
        setReferenceFrequency(null);
        setFrequencyImage(null);
        setReferenceFrequencyImage(null);
        setTracePoint(null);
        setReferenceTracePoint(null);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Freq = " + _frequency);
        buffer.append(", refFreq = " + _referenceFrequency);
        buffer.append("tracepoint = " + _tracePoint);
        buffer.append(", refTracePoint = " + _referenceTracePoint);
        return buffer.toString();
    }
}
