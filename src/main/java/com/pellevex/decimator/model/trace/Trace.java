package com.pellevex.decimator.model.trace;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.util.DecimatorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.activity.InvalidActivityException;

/**
 * Immutable spectrum trace: an ordered list of frequency/power points plus the sweep settings that
 * produced it. Only the trace id can change after construction.
 */
public class Trace {
  private static Logger _logger = DecimatorLogger.getLogger(Trace.class.getName());
  private final ArrayList<TracePoint> _traceData;
  private final long _totalSamples;
  private final long _overrangeSamples;
  private final Frequency _startFrequency;
  private final Frequency _stopFrequency;
  private final CenterFrequency _centerFrequency;
  private final Span _span;
  private final Rbw _rbw;
  private final Frequency _deltaFrequency;

  /**
   * Defaults to the active co-pol trace; only the id-taking array constructor sets anything else.
   */
  private TraceId _traceId = TraceId.ACTIVE_COPOL;

  /****************************************************************************
   * null trace
   ***************************************************************************/
  public Trace() {
    // Every field is null here, so the copy getters and getNumPoints fail on a trace built this
    // way.
    _traceData = null;
    _totalSamples = 0;
    _overrangeSamples = 0;
    _startFrequency = null;
    _stopFrequency = null;
    _centerFrequency = null;
    _span = null;
    _deltaFrequency = null;
    _rbw = null;
  }

  /****************************************************************************
   * Copy constructor.
   ***************************************************************************/
  public Trace(final Trace src) {
    // All values are copied, so later changes to the source's points cannot reach this trace.
    _traceData = src.getTracePointListCopy();
    _totalSamples = src.getTotalSamples();
    _overrangeSamples = src.getOverrangeSamples();
    _startFrequency = src.getStartFrequencyCopy();
    _stopFrequency = src.getStopFrequencyCopy();
    _centerFrequency = src.getCenterFrequencyCopy();
    _span = src.getSpanCopy();
    _deltaFrequency = src.getDeltaFrequencyCopy();
    _rbw = src.getRbwCopy();
  }

  /****************************************************************************
   * Copy trace, applying averaging.
   ***************************************************************************/
  public Trace(Trace src, int numSamplesToAverage) {
    _traceData = new ArrayList<TracePoint>();

    // Moving average looking forward: point i takes the mean of points i to i+n-1 at point i's
    // frequency. With 10 points and n = 3, points 0 to 7 are averaged and points 8 and 9 are
    // copied unchanged.
    int numSamples = src.getNumPoints();
    for (int i = 0; i < numSamples; i++) {
      TracePoint srcPoint = src.getTracePoint(i);

      // The window fits only while i + n <= numSamples; the last n-1 points have too few followers
      // and are kept raw.
      if (i <= numSamples - numSamplesToAverage) {
        double sum = 0.0;
        for (int j = i; j < (i + numSamplesToAverage); j++) {
          TracePoint pt = src.getTracePoint(j);
          // Powers are averaged as plain values (dB stays dB), not in linear power.
          sum += pt.getPower().getValue();
        }
        sum /= numSamplesToAverage;
        // Zero or negative n gives a division by zero or an empty window, so callers must pass n
        // >= 1.
        TracePoint newPoint = new TracePoint(srcPoint.getFrequency(), new Power((sum)));
        _traceData.add(newPoint);
      } else {
        _traceData.add(srcPoint);
      }
    }

    _totalSamples = src.getTotalSamples();
    _overrangeSamples = src.getOverrangeSamples();
    _startFrequency = src.getStartFrequencyCopy();
    _stopFrequency = src.getStopFrequencyCopy();
    _centerFrequency = src.getCenterFrequencyCopy();
    _span = src.getSpanCopy();
    _deltaFrequency = src.getDeltaFrequencyCopy();
    _rbw = src.getRbwCopy();
  }

  /****************************************************************************
   * New trace with data up to a max frequency.
   ***************************************************************************/
  public Trace(Trace src, Frequency maxFrequency) {
    // The band settings are copied unchanged even though points at or above maxFrequency are
    // dropped, so start, stop and span still describe the whole source.
    _traceData = new ArrayList<TracePoint>();
    _totalSamples = src.getTotalSamples();
    _overrangeSamples = src.getOverrangeSamples();
    _startFrequency = src.getStartFrequencyCopy();
    _stopFrequency = src.getStopFrequencyCopy();
    _centerFrequency = src.getCenterFrequencyCopy();
    _span = src.getSpanCopy();
    _deltaFrequency = src.getDeltaFrequencyCopy();
    _rbw = src.getRbwCopy();

    ListIterator<TracePoint> itr = src.getTracePointListCopyIterator();
    while (itr.hasNext()) {
      TracePoint testPoint = itr.next();

      // Strictly below the limit: a point exactly at maxFrequency is left out.
      if (testPoint.getFrequency().getValueHz() < maxFrequency.getValueHz()) {
        _traceData.add(testPoint);
      }
    }
  }

  /****************************************************************************
   * New trace with data in the band specified.
   ***************************************************************************/
  public Trace(Trace src, Frequency minFrequency, Frequency maxFrequency, Rbw rbw) {
    _traceData = new ArrayList<TracePoint>();
    _totalSamples = src.getTotalSamples();
    _overrangeSamples = src.getOverrangeSamples();
    // Start and stop are the given limits, not the frequencies of the first and last points kept.
    _startFrequency = minFrequency;
    _stopFrequency = maxFrequency;

    Span span = new Span(_stopFrequency.getValueHz() - _startFrequency.getValueHz(), FrequencyUnit.HZ);
    _span = span;
    
    // Center is min + span/2. For 100 Hz to 300 Hz the span is 200 Hz and the center 200 Hz.
    CenterFrequency centerFrequency = new CenterFrequency((_span.getValueHz() / 2.0) + minFrequency.getValueHz(), FrequencyUnit.HZ);
    _centerFrequency = centerFrequency;
    
    _deltaFrequency = src.getDeltaFrequencyCopy();
    _rbw = rbw;

    ListIterator<TracePoint> itr = src.getTracePointListCopyIterator();
    while (itr.hasNext()) {
      TracePoint testPoint = itr.next();
      double tp = testPoint.getFrequency().getValueHz();

      // Both limits are included, unlike the single-limit constructor.
      if (tp >= minFrequency.getValueHz() && tp <= maxFrequency.getValueHz()) {
        _traceData.add(testPoint);
      }
    }
  }

  /****************************************************************************
   * Construct by concatenating two traces. The primary use for this constructor is to combine an lower and
   * upper segment of spectrum analzyer trace data to produce a full-band trace.
   * 
   * @throws InvalidActivityException
   ***************************************************************************/
  public Trace(Trace lower, Trace upper) throws InvalidActivityException {
    // Must be set before appendTraceData, which reads _deltaFrequency to predict where the upper
    // segment begins.
    _deltaFrequency = lower.getDeltaFrequencyCopy();
    _traceData = appendTraceData(lower.getTracePointListCopy(), upper.getTracePointListCopy());
    // Sample counts add up; the metadata below is taken from lower, upper, or both.
    _totalSamples = lower.getTotalSamples() + upper.getTotalSamples();
    _overrangeSamples = lower.getOverrangeSamples() + upper.getOverrangeSamples();
    _startFrequency = lower.getStartFrequencyCopy();
    _stopFrequency = upper.getStopFrequencyCopy();
    _centerFrequency = new CenterFrequency((_startFrequency.getValueHz() + _stopFrequency.getValueHz()) / 2.0,
        _startFrequency.getFrequencyUnit());
    // One step is added because each span runs first point to last point and one step separates
    // the two. Lower 0-100 Hz and upper 110-200 Hz with a 10 Hz step give 100 + 90 + 10 = 200 Hz.
    _span = new Span(lower.getSpanCopy().getValueHz() + upper.getSpanCopy().getValueHz() + _deltaFrequency.getValueHz(),
        FrequencyUnit.HZ);
    _rbw = new Rbw(lower.getRbwCopy());
  }

  /****************************************************************************
   * array constructor
   * @param powerValues
   * @param totalNumSamples
   * @param overrangeSamples
   * @param centerFrequency
   * @param span
   * @param rbw
   ***************************************************************************/
  public Trace(float[] powerValues, long totalNumSamples, long overrangeSamples, CenterFrequency centerFrequency, Span span, Rbw rbw) {
    _totalSamples = totalNumSamples;
    _overrangeSamples = overrangeSamples;
    _centerFrequency = centerFrequency;
    _span = span;
    _traceData = new ArrayList<TracePoint>();
    _rbw = rbw;
    
    //Need to have at least two powers to set start/stop/step values
    //If not then just set all three to be center frequency
    if (powerValues.length > 1) {
      // With n points the span holds n-1 steps. A 1000 Hz span over 11 points gives a 100 Hz step.
      _deltaFrequency = new Frequency(_span.getValueHz() / (powerValues.length - 1), FrequencyUnit.HZ);
      _startFrequency = new Frequency(_centerFrequency.getValueHz() - (0.5 * _span.getValueHz()), FrequencyUnit.HZ);
      _stopFrequency = new Frequency(_centerFrequency.getValueHz() + (0.5 * _span.getValueHz()), FrequencyUnit.HZ);
    } else {
      _logger.warning("Not enough power data to determine frequency values for Trace.  Frequency values set to center frequency");
      // With one or zero values the step is also set to the center frequency, so it is not a real
      // step size.
      _deltaFrequency = new Frequency(centerFrequency);
      _startFrequency = new Frequency(centerFrequency);
      _stopFrequency = new Frequency(centerFrequency);
    }

    for (int i = 0; i < powerValues.length; i++) {
      // Start and step are stored in Hz, so the point frequencies are built in Hz as well.
      Frequency freq = new Frequency(_startFrequency.getValueHz() + (_deltaFrequency.getValueHz() * i), FrequencyUnit.HZ);
      Power power = new Power(powerValues[i]);
      TracePoint point = new TracePoint(freq, power);
      _traceData.add(point);
    }
  }
  
  public Trace(TraceId thisId, float[] powerValues, long totalNumSamples, long overrangeSamples, CenterFrequency centerFrequency, Span span, Rbw rbw, Frequency deltaFrequency){
    // Delegates with deltaFrequency, which the target ignores, then sets the id.
    this(powerValues, totalNumSamples, overrangeSamples, centerFrequency, span, rbw, deltaFrequency);
    _traceId = thisId;
  }

  /****************************************************************************
   * array constructor
   * @param powerValues
   * @param totalNumSamples
   * @param overrangeSamples
   * @param centerFrequency
   * @param span
   * @param rbw
   * @param deltaFrequency not used; the step is derived from the span and the number of power values
   ***************************************************************************/
  public Trace(float[] powerValues, long totalNumSamples, long overrangeSamples, CenterFrequency centerFrequency, Span span, Rbw rbw, Frequency deltaFrequency) {
    _totalSamples = totalNumSamples;
    _overrangeSamples = overrangeSamples;
    _centerFrequency = centerFrequency;
    _span = span;
    _traceData = new ArrayList<TracePoint>();
    _rbw = rbw;
    
    //Need to have at least two powers to set start/stop/step values
    //If not then just set all three to be center frequency
    if (powerValues.length > 1) {
      _deltaFrequency = new Frequency(_span.getValueHz() / (powerValues.length - 1), FrequencyUnit.HZ);
      _startFrequency = new Frequency(centerFrequency.getValueHz() - (0.5 * _span.getValueHz()), FrequencyUnit.HZ);
      _stopFrequency = new Frequency(centerFrequency.getValueHz() + (0.5 * _span.getValueHz()), FrequencyUnit.HZ);
    } else {
      _logger.warning("Not enough power data to determine frequency values for Trace.  Frequency values set to center frequency");
      _deltaFrequency = new Frequency(centerFrequency);
      _startFrequency = new Frequency(centerFrequency);
      _stopFrequency = new Frequency(centerFrequency);
    }
    
    for (int i = 0; i < powerValues.length; i++) {
      // Works in Hz throughout, unlike the six-argument array constructor.
      Frequency freq = new Frequency(_startFrequency.getValueHz() + (_deltaFrequency.getValueHz() * i), FrequencyUnit.HZ);
      Power power = new Power(powerValues[i]);
      TracePoint point = new TracePoint(freq, power);
      _traceData.add(point);
    }
  }

  /****************************************************************************
   * Trace Plus Max Hold
   ***************************************************************************/
  public Trace(Trace cfgTrace, Trace newData, HoldMode mode) {
    // The displayed band comes from the configured trace.
    this(cfgTrace, newData, cfgTrace.getStartFrequencyCopy(), cfgTrace.getStopFrequencyCopy(),
         cfgTrace.getCenterFrequencyCopy(), cfgTrace.getSpanCopy(), mode);
  }

  /****************************************************************************
   * Trace Plus Max Hold with Displayed Start/Stop
   ***************************************************************************/
  public Trace(Trace cfgTrace, Trace newData,
               Frequency startFrequency, Frequency stopFrequency, CenterFrequency centerFrequency, Span spanFrequency,
               HoldMode mode) {
    // Sample counts come from the new data; step and RBW from the configured trace.
    _totalSamples = newData.getTotalSamples();
    _overrangeSamples = newData.getOverrangeSamples();
    _startFrequency = startFrequency;
    _stopFrequency = stopFrequency;

    _centerFrequency = centerFrequency;
    _span = spanFrequency;

    _deltaFrequency = cfgTrace.getDeltaFrequencyCopy();
    _rbw = cfgTrace.getRbwCopy();
    _traceData = new ArrayList<TracePoint>();

    // Points are matched by exact Frequency key, so this relies on Frequency equals and hashCode,
    // and frequencies must match exactly to combine.
    HashMap<Frequency, TracePoint> traceHash = new HashMap<Frequency, TracePoint>();

    for (TracePoint point : cfgTrace.getTracePointListCopy()) {
      traceHash.put(point.getFrequency(), point);
    }

    for (TracePoint point : newData.getTracePointListCopy()) {
      switch (mode) {
        case MAX_HOLD:
          // In hold modes, new points at frequencies not already in cfgTrace are dropped; only
          // NORMAL adds new frequencies.
          if (traceHash.containsKey(point.getFrequency())) {
            TracePoint oldPoint = traceHash.get(point.getFrequency());
            Power oldPower = oldPoint.getPower();
            if (point.getPower().getValue() > oldPower.getValue()) {
              traceHash.put(point.getFrequency(), point);
            }
          }
          break;
        case MIN_HOLD:
          if (traceHash.containsKey(point.getFrequency())) {
            TracePoint oldPoint = traceHash.get(point.getFrequency());
            Power oldPower = oldPoint.getPower();
            // A tie keeps the old point in both hold modes.
            if (point.getPower().getValue() < oldPower.getValue()) {
              traceHash.put(point.getFrequency(), point);
            }
          }
          break;
        case NORMAL:
          traceHash.put(point.getFrequency(), point);
          break;

        default:
          break;
      }
    }

    // The TreeMap puts points in ascending frequency order, which relies on Frequency being
    // Comparable.
    TreeMap<Frequency, TracePoint> sortedMap = new TreeMap<Frequency, TracePoint>(traceHash);

    for (Object key : sortedMap.keySet()) {
      Frequency freq = (Frequency) key;
      TracePoint point = sortedMap.get(key);
      _traceData.add(new TracePoint(freq, point.getPower()));
    }
  }

  /****************************************************************************
   * ArrayList of TracePoints constructor
   * 
   * @param newList
   * @param centerFrequency
   * @param span
   ***************************************************************************/
  public Trace(ArrayList<TracePoint> newList, CenterFrequency centerFrequency, Span span, Rbw rbw) {
    _totalSamples = 0;
    _overrangeSamples = 0;
    _centerFrequency = centerFrequency;
    _span = span;
    // The caller's list is kept, not copied, so later changes to it show up in this trace.
    _traceData = newList;
    _rbw = rbw;
    
    //Need to have at least two powers to set start/stop/step values
    //If not then just set all three to be center frequency
    if (newList.size() > 1) {
      // The step is the spacing of the first two points, so the list must be sorted and evenly
      // spaced for it to mean anything.
      _deltaFrequency = new Frequency(newList.get(1).getFrequency().getValueHz() - newList.get(0).getFrequency().getValueHz(), FrequencyUnit.HZ);
      _startFrequency = new Frequency(newList.get(0).getFrequency().getValueHz(), FrequencyUnit.HZ);
      _stopFrequency = new Frequency(newList.get(newList.size()-1).getFrequency().getValueHz(), FrequencyUnit.HZ);
    } else {
      _logger.warning("Not enough power data to determine frequency values for Trace.  Frequency values set to center frequency");
      _deltaFrequency = new Frequency(centerFrequency);
      _startFrequency = new Frequency(centerFrequency);
      _stopFrequency = new Frequency(centerFrequency);
    }
  }

  /****************************************************************************
   * Appends two segments of trace data together after an overview mode scan. In order to display the resulting data
   * with the least amount of frequency overlap, this method determines where the overlap occurs between the segments
   * and then eliminates it.
   * 
   * @param existing ArrayList of TracePoint objects
   * @param next ArrayList of TracePoint objects.
   * @return A new ArrayList of TracePoint objects.
   * @throws InvalidActivityException
   ***************************************************************************/
  private ArrayList<TracePoint> appendTraceData(ArrayList<TracePoint> existing, ArrayList<TracePoint> next) throws InvalidActivityException {
    ArrayList<TracePoint> retval = null;
    double highest_frequency;

    // Calculate the from the existing trace data up until the beginning of the
    // next chunk. this will tell us if the values in the next chunk line up
    // with the previous chunk.
    int numPoints = existing.size();
    // The upper segment must begin no more than half a step above the point one step past the
    // last lower point; a start at or below the last lower point is an overlap.
    Frequency expectedFrequency = new Frequency(existing.get(numPoints - 1).getFrequency().getValueHz() + _deltaFrequency.getValueHz(),
                                                FrequencyUnit.HZ);

    // A later start throws; an empty lower or upper list fails earlier with
    // IndexOutOfBoundsException.
    if (next.get(0).getFrequency().getValueHz() > expectedFrequency.getValueHz() + (0.5 * _deltaFrequency.getValueHz())) {
      _logger.severe("\n\nExpected frequency: " + expectedFrequency.toString() + "\nActual frequency: "
          + next.get(0).getFrequency().toString() + "\nDifference: "
          + Math.abs(next.get(0).getFrequency().getValueHz() - expectedFrequency.getValueHz()) + "\nDelta:"
          + _deltaFrequency.toString() + "\n");
      throw new InvalidActivityException();
    }

    // Determine if there is in fact an overlap between the two chunks. If there is,
    // set the highest frequency in the existing data to the lower point of the
    // overlap region.
    if (next.get(0).getFrequency().getValue() <= existing.get(existing.size() - 1).getFrequency().getValue()) {
      highest_frequency = existing.get(existing.size() - 1).getFrequency().getValue();
      retval = new ArrayList<TracePoint>();

      // Scroll through the existing TracePoint array and retain data up to and
      // including the highest_frequency.
      ListIterator<TracePoint> it = existing.listIterator();
      while (it.hasNext()) {
        retval.add(it.next());
      }

      // Scroll through the next TracePoint array and append any data above the
      // highest frequency.
      it = next.listIterator();
      while (it.hasNext()) {
        TracePoint p = it.next();

        // Points at or below the last existing frequency are discarded, so existing wins in the
        // overlap.
        if (p.getFrequency().getValue() > highest_frequency) {
          retval.add(p);
        }
      }
    } else {
      // There is no overlap. Simply concatenate the two arrays.
      retval = new ArrayList<TracePoint>();

      ListIterator<TracePoint> it = existing.listIterator();
      while (it.hasNext()) {
        retval.add(it.next());
      }

      it = next.listIterator();
      while (it.hasNext()) {
        retval.add(it.next());
      }
    }

    return retval;
  }

  /****************************************************************************
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   ***************************************************************************/
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) {
      return false;
    }
    Trace other = (Trace) obj;
    boolean checkEqual = true;

    // Only the points are compared; frequency settings, sample counts and id are ignored. hashCode
    // is not overridden, so equal traces can hash differently.
    if (other.getNumPoints() != getNumPoints()) {
      return false;
    }

    // Each loop pass copies both lists in full, so the comparison cost is quadratic in the point
    // count.
    for (int i = 0; i < other.getTracePointListCopy().size(); i++) {
      if (!other.getTracePointListCopy().get(i).equals(getTracePointListCopy().get(i))) {
        checkEqual = false;
      }
    }
    return checkEqual;
  }

  public CenterFrequency getCenterFrequencyCopy() {
    return new CenterFrequency(_centerFrequency);
  }



  public TraceId getTraceId(){
    return _traceId;
  }
  /****************************************************************************
   * Return the trace point at a desired index.
   * 
   * @param index The array index for the desired trace point.
   * @return The trace point.
   ***************************************************************************/
  public TracePoint getTracePoint(int index) {
    return _traceData.get(index);
  }

  /****************************************************************************
   * Compute the power within a specified frequency band of the interior trace. The point powers are summed in
   * linear space, scaled by the ratio of the channel bandwidth to the frequency step, and converted back to dB.
   * 
   * @param minFrequency The minimum frequency of interest.
   * @param maxFrequency The maximum frequency of interest.
   * @param channelBandwidth The bandwidth used to scale the summed power.
   * @return Power within the band of interest.
   ***************************************************************************/
  public Power computeBandPower(Frequency minFrequency, Frequency maxFrequency, Rbw channelBandwidth) {
    // With fewer than two points the result is 0 dB.
    Power retval = new Power(0.0);

    double freq;
    double pwrSum = 0;
    int numPoints = getNumPoints();

    if (numPoints > 1) {
      double min = minFrequency.getValueHz();
      double max = maxFrequency.getValueHz();
      for (TracePoint point : _traceData) {
        freq = point.getFrequency().getValueHz();
        if ((freq >= min) && (freq <= max)) {
          // dB values are turned into linear power, since dB cannot be summed directly.
          pwrSum += Math.pow(10.0, point.getPower().getValue() / 10.0);
        }
      }
      //Make sure we have a delta value before trying to use it!
      if (_deltaFrequency == null) {
        // Only prints a stack trace; the division below still throws when the step is null.
        Thread.dumpStack();
      }
      // Dividing by RBW/step scales the sum to the channel. Ten points each at 0 dB sum to 10; RBW
      // 2 Hz over a 1 Hz step gives 10/2 = 5, about 7 dB.
      pwrSum /= (channelBandwidth.getValueHz() / _deltaFrequency.getValueHz());
      // An empty band gives log10(0), which is negative infinity.
      retval = new Power(10.0 * Math.log10(pwrSum));

    }

    return retval;
  }

  /****************************************************************************
   * Find the trace point closest to a specified target frequency.
   * 
   * @param targetFrequency The target frequency.
   * @return The index of the trace point closest to the target frequency, or -1 if the trace has no points.
   ***************************************************************************/
  public int getNearestIndex(Frequency targetFrequency) {
    int idx = 0;
    int retVal = -1;
    double minDelta = Double.MAX_VALUE;

    double targetFreq = targetFrequency.getValueHz();

    for (TracePoint tp : _traceData) {
      double freq = tp.getFrequency().getValueHz();
      double delta = Math.abs(freq - targetFreq);

      // Strictly less than, so on a tie the lower index wins.
      if (delta < minDelta) {
        retVal = idx;
        minDelta = delta;
      }

      idx++;
    }

    return retVal;
  }

  /****************************************************************************
   * Find the trace point closest to a target frequency.
   * 
   * @param targetFrequency The target frequency.
   * @return The closest trace point.
   ***************************************************************************/
  public TracePoint getNearestPoint(Frequency targetFrequency) {
    TracePoint retPoint = null;
    int index;

    index = getNearestIndex(targetFrequency);
    if (index >= 0) {
      TracePoint target = _traceData.get(index);
      // Shares the Frequency and Power objects of the stored point; only the TracePoint wrapper is
      // new.
      retPoint = new TracePoint(target.getFrequency(), target.getPower());
    }

    return retPoint;
  }

  public Frequency getDeltaFrequencyCopy() {
    return new Frequency(_deltaFrequency);
  }

  public long getOverrangeSamples() {
    return _overrangeSamples;
  }

  public Rbw getRbwCopy() {
    return new Rbw(_rbw);
  }

  public Span getSpanCopy() {
    return new Span(_span);
  }

  public Frequency getStartFrequencyCopy() {
    return new Frequency(_startFrequency);
  }

  public Frequency getStopFrequencyCopy() {
    return new Frequency(_stopFrequency);
  }

  public long getTotalSamples() {
    return _totalSamples;
  }

  public ArrayList<TracePoint> getTracePointListCopy() {
    ArrayList<TracePoint> copy = new ArrayList<TracePoint>();

    for (TracePoint point : _traceData) {
      copy.add(new TracePoint(point));
    }

    return copy;
  }

  public int getNumPoints() {
    return _traceData.size();
  }

  public ListIterator<TracePoint> getTracePointListCopyIterator() {
    return getTracePointListCopy().listIterator();
  }

  public Power getMaxPower() {
    // An empty trace returns -Double.MAX_VALUE rather than a real power.
    double maxPower = -Double.MAX_VALUE;
    for (TracePoint p : _traceData) {
      maxPower = Math.max(maxPower, p.getPower().getValue());
    }
    return new Power(maxPower);
  }

  public Power getMinPower() {
    // An empty trace returns Double.MAX_VALUE.
    double minPower = Double.MAX_VALUE;
    for (TracePoint p : _traceData) {
      minPower = Math.min(minPower, p.getPower().getValue());
    }
    return new Power(minPower);
  }
}
