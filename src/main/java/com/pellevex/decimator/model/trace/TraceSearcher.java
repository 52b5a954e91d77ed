/*
 * Static search helpers over a Trace's points. The frequency span and its endpoints come from the
 * trace's start and stop frequencies, while the power extremes, peaks and closest-frequency
 * lookups scan the point list that the trace returns on each call. Navigation methods first find
 * the starting point through tracePointSearch and indexOf, which match by equals and give the list
 * size when the point is absent; several callers turn that case into null. The only shared state
 * is the logger, so the methods can be called in any order.
 */
package com.pellevex.decimator.model.trace;

import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.util.DecimatorLogger;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.logging.Logger;

/**
 * The TraceSearcher class has methods that perform searches on Traces.
 *
 */
public class TraceSearcher
{
    /**
     * Shared by every method for fine-level logging; the class holds no other state.
     */
    private static Logger _logger = DecimatorLogger.getLogger(TraceSearcher.class.getName());
	
    //------------------------------------------------------------------------
	public static double getFrequencyRange(Trace trace)
	{
		_logger.fine("Searching for highest frequency in:" + trace.toString());
	    // Both ends are read in Hz, so a trace from 100 MHz to 600 MHz gives 5.0E8.
	    double minFreq = trace.getStartFrequencyCopy().getValueHz();
	    double maxFreq = trace.getStopFrequencyCopy().getValueHz();
	    return maxFreq - minFreq;
	}
   
    //------------------------------------------------------------------------
    public static Frequency getMinimumFrequency(Trace trace)
    {
        _logger.fine("Searching for lowest frequency in:" + trace.toString());
        double value = trace.getStartFrequencyCopy().getValueHz();
        // The Hz value is wrapped in a new Frequency with unit HZ, whatever unit the trace stored.
        Frequency f = new Frequency(value, FrequencyUnit.HZ);
        return f;
    }

    //------------------------------------------------------------------------
    public static Frequency getMaximumFrequency(Trace trace)
    {
        _logger.fine("Searching for highest frequency in:" + trace.toString());
        double value = trace.getStopFrequencyCopy().getValueHz();
        Frequency f = new Frequency(value, FrequencyUnit.HZ);
        return f;
    }

    //------------------------------------------------------------------------
    public static Power getMinimumPower(Trace trace)
    {
        _logger.fine("Searching for lowest power value in:" + trace.toString());
        // An empty trace leaves this start value unchanged, so the result is a Power of
        // Double.MAX_VALUE.
        double minValue = Double.MAX_VALUE;
        for( TracePoint tp : trace.getTracePointListCopy() )
        {
            if( tp.getPower().getValue() < minValue )
            {
                minValue = tp.getPower().getValue();
            }
        }
        return new Power(minValue);
    }

    //------------------------------------------------------------------------
    public static double getPowerRange(Trace trace)
    {
        _logger.fine("Searching for highest frequency in:" + trace.toString());
        // The maximum starts at the most negative double, so negative powers are handled. With
        // powers -10 and -40 the highest is -10 and the lowest is -40, so the result is 30.
        double maxMag = -Double.MAX_VALUE;
        for (TracePoint p : trace.getTracePointListCopy())
            if (p.getPower().getValue() > maxMag)
                maxMag = p.getPower().getValue();
        // The lowest power is found in a second pass over a list fetched again from the trace; on
        // an empty trace the subtraction overflows to negative infinity.
        double minMag = Double.MAX_VALUE;
        for (TracePoint p : trace.getTracePointListCopy())
            if (p.getPower().getValue() < minMag)
                minMag = p.getPower().getValue();
        return maxMag - minMag;
    }

    //------------------------------------------------------------------------
	private static int indexOf(Trace trace, TracePoint point)
	{
	    // tracePointSearch leaves the iterator just before the match, so nextIndex is the match's
	    // index, or the list size when nothing matched.
	    return tracePointSearch(trace, point).nextIndex();
	}

    //------------------------------------------------------------------------
    public static TracePoint markerToCenterFreq(Trace trace)
    {
        _logger.fine("Getting marker to center frequency for:" + trace.toString());
        ArrayList<TracePoint> tracePoints = trace.getTracePointListCopy();
        // With 5 points this is 2 + 1 - 1 = 2, the middle one; with 4 points it is 2 + 0 - 1 = 1,
        // the lower of the two middle points. An empty list gives -1, which ArrayList.get rejects
        // with IndexOutOfBoundsException.
        TracePoint point = tracePoints.get(tracePoints.size() / 2 + tracePoints.size() % 2 - 1);
        return point;
    }

    //------------------------------------------------------------------------
    public static TracePoint nextLocalPeakLeft(Trace trace, TracePoint point)
    {
        _logger.fine("Getting peak left for:" + trace.toString());
        ArrayList<TracePoint> tracePoints = trace.getTracePointListCopy();
        int i = indexOf(trace, point);
        // Returns null when the start is the first point or was not found, where i equals the list
        // size.
        if( i - 1 < 0 || i >= tracePoints.size() ) return null;
        double curr, prev;
        prev = Double.MIN_NORMAL;
        // The first pass, at j == i, only stores the start power in prev, so the initial prev
        // value is never compared. The flag turns true at the first rise seen moving left and then
        // stays true.
        boolean notReachedInitialPoint = false;
        for( int j = i; j >= 0; j-- )
        {
            Power p = tracePoints.get(j).getPower();
            curr = p.getValue();
            if( j != i )
            {
                if( curr > prev ) notReachedInitialPoint = true;
                if( notReachedInitialPoint )
                {
                    // A fall after climbing means j + 1 was the peak. For powers [-30, -10, -10,
                    // -20, -25] starting at index 4, the fall appears at j = 0 and the walk below
                    // returns index 2.
                    if( curr < prev ) // When the new power falls below the previous we return it
                    {
                        int k = j;
                        Power pow = null;
                        // Steps right across a flat top equal to the peak power, so the plateau
                        // point nearest the start is returned.
                        do
                        {
                            k++;
                            pow = tracePoints.get(k).getPower();
                        } while( k <= i && pow.getValue() == prev );
                        return tracePoints.get(k-1);
                    }
                    else if( j == 0 ) // if we are at end of range return value
                    {
                        // If power is still climbing at the first point, that point counts as the
                        // peak.
                        return tracePoints.get( 0 );
                    }
                }
            }
            prev = curr;
        }
        // Reached only when power never rises moving left from the start.
        return null;
    }

    //------------------------------------------------------------------------
    public static TracePoint nextCarrierLeft(Trace trace, TracePoint tp)
    {
        _logger.fine("Getting carrier left for:" + trace.toString());
        int dBinEachDir = 5;
        int index = indexOf(trace, tp);
        if( index - 1 < 0 ) return null;
        // Runs the left peak search on a Trace built from the original and dBinEachDir, starting
        // at its point nearest tp's frequency. The peak it finds is then mapped back to the
        // nearest index in the original trace.
        Trace t = new Trace(trace, dBinEachDir);
        TracePoint point = nextLocalPeakLeft(t, t.getNearestPoint(tp.getFrequency()));
        if( point != null )
        {
            int i = trace.getNearestIndex(point.getFrequency());
            TracePoint maxPoint = null;
            // Scans from i - 10 up to i + 9, clipped to the trace bounds, for the highest power;
            // on equal powers the lowest index is kept.
            for( int j = i - 2 * dBinEachDir; j < i + 2 * dBinEachDir; j++ )
            {
                if( j >= 0 && j < trace.getNumPoints() )
                {
                    TracePoint curr = trace.getTracePoint(j);
                    if( maxPoint == null ) maxPoint = curr;
                    else if( curr.getPower().getValue() > maxPoint.getPower().getValue() )
                        maxPoint = curr;
                }
            }
            return maxPoint;
        }
        return null;
    }

    //------------------------------------------------------------------------
    public static TracePoint nextLocalPeakRight(Trace trace, TracePoint point)
    {
        _logger.fine("Getting peak right for:" + trace.toString());
        ArrayList<TracePoint> tracePoints = trace.getTracePointListCopy();
        int i = indexOf(trace, point);
        // Returns null when the start is the last point or was not found.
        if( (i + 1) >= tracePoints.size() ) return null;
        double curr, prev;
        prev = Double.MIN_NORMAL;
        boolean notReachedInitialPoint = false;
        for( int j = i; j < tracePoints.size(); j++ )
        {
            Power p = tracePoints.get(j).getPower();
            curr = p.getValue();
            if( j != i )
            {
                if( curr > prev ) notReachedInitialPoint = true;
                if( notReachedInitialPoint )
                {
                    // Mirror of the left search: the fall after a climb marks j - 1 as the peak,
                    // and the walk below steps left across an equal-power plateau to the point
                    // nearest the start.
                    if( curr < prev ) // when the new power falls below the previous we return it
                    {
                        int k = j;
                        Power pow = null;
                        do
                        {
                            k--;
                            pow = tracePoints.get(k).getPower();
                        } while( k >= i && pow.getValue() == prev );
                        return tracePoints.get(k+1);
                    }
                    else if( j == (tracePoints.size() - 1) ) // if we are at the end of range return value
                    {
                        // If power is still climbing at the last point, that point counts as the
                        // peak.
                        return tracePoints.get(j);
                    }
                }
            }
            prev = curr;
        }
        return null;
    }

    //------------------------------------------------------------------------
    public static TracePoint nextHighestPeakRight(Trace trace, TracePoint point)
    {
        _logger.fine("Getting next highest peak right for:" + trace.toString());
        ArrayList<TracePoint> tracePoints = trace.getTracePointListCopy();
        int i = indexOf(trace, point);
        if( (i + 1) >= tracePoints.size() ) return null;
        double curr, prev;
        prev = Double.MIN_NORMAL;
        TracePoint highest = null;
        // This overwrites the earlier assignment, so the first compared point always beats
        // negative infinity.
        prev = curr = Double.NEGATIVE_INFINITY;
        for( int j = i + 1; j < tracePoints.size(); j++ )
        {
            curr = tracePoints.get(j).getPower().getValue();
            // Comparison starts at i + 2, so the point right after the start is never a candidate
            // and a start with exactly one point to its right gives null. The result is the
            // highest power after that, with the earliest point winning ties.
            if( j != i + 1 ) // dont do this on first iteration since prev is incorrect
            {
                if( curr > prev )
                {
                    prev = curr;
                    highest = tracePoints.get(j);
                }
            }
        }
        return highest;
    }

    //------------------------------------------------------------------------
    public static TracePoint previousPoint(Trace trace, TracePoint tracePoint)
    {
        ArrayList<TracePoint> tracePoints = trace.getTracePointListCopy();
        int i = indexOf(trace, tracePoint);
        // Index 0 has no predecessor.
        if( i == 0 ) return null;
        return tracePoints.get(i - 1);
    }

    //------------------------------------------------------------------------
    public static TracePoint nextPoint(Trace trace, TracePoint point)
    {
        ArrayList<TracePoint> tracePoints = trace.getTracePointListCopy();
        int i = indexOf(trace, point);
        // Null when the start is the last point or was not found.
        if( (i + 1) >= tracePoints.size() ) return null;
        return tracePoints.get(i + 1);
    }

    //------------------------------------------------------------------------
    public static TracePoint peakSearch(Trace trace)
    {
        _logger.fine("Searching for peak in:" + trace.toString());
        TracePoint peakPoint = null;
        double maxValue = Double.NEGATIVE_INFINITY;
        for( TracePoint tp : trace.getTracePointListCopy() )
        {
            // The strict comparison keeps the first of several equal maxima and skips NaN powers;
            // an empty trace returns null.
            if( tp.getPower().getValue() > maxValue )
            {
                maxValue = tp.getPower().getValue();
                // The result is a new TracePoint built from new Frequency and Power objects, not
                // the list element itself.
                peakPoint = new TracePoint(new Frequency( tp.getFrequency()), new Power(tp.getPower()));
            }
        }
        return peakPoint;
    }

    //------------------------------------------------------------------------
    public static TracePoint minSearch(Trace trace)
    {
        _logger.fine("Searching for min in:" + trace.toString());
        TracePoint minPoint = null;
        double minValue = Double.POSITIVE_INFINITY;
        for( TracePoint tp : trace.getTracePointListCopy() )
        {
            if( tp.getPower().getValue() < minValue )
            {
                minValue = tp.getPower().getValue();
                minPoint = new TracePoint(new Frequency( tp.getFrequency()), new Power( tp.getPower() ));
            }
        }
        return minPoint;
    }

    //------------------------------------------------------------------------
    public static TracePoint nextLowerPeak(Trace trace, TracePoint point)
    {
        _logger.fine("Getting next lower peak left for:" + trace.toString());
        ArrayList<TracePoint> tracePoints = trace.getTracePointListCopy();
        int i = indexOf(trace, point);
        // The index is used only for this guard; the search below covers the whole trace on both
        // sides of the start.
        if( i - 1 < 0 ) return null;
        // The threshold is the passed point's own power, so a candidate must be strictly lower
        // than it.
        Power p = point.getPower();
        double prev, curr, next;
        prev = curr = next = Double.MIN_NORMAL;
        ArrayList<TracePoint> peaks = new ArrayList<TracePoint>();
        int len = tracePoints.size();
        // general peak points
        for( int j = 1; j < (len - 1); j++ )
        {
            prev = tracePoints.get(j - 1).getPower().getValue();
            curr = tracePoints.get(j).getPower().getValue();
            next = tracePoints.get(j + 1).getPower().getValue();
            if( curr > prev && curr > next )
            {
                // Only strict local maxima count, so a flat-topped peak is not collected. For
                // powers [-20, -5, -30, -12, -40, -8] and a threshold of -6, this adds index 3;
                // index 1 is skipped because -5 is not below -6.
                if( curr < p.getValue() ) peaks.add(tracePoints.get(j));
            }
        }
        // peak points at extremes
        if( len > 1 )
        {
            // An end point is a peak when it is above its single neighbour; in the example the
            // last point at -8 is added.
            if( (curr = tracePoints.get(0).getPower().getValue()) > tracePoints.get(1).getPower().getValue() )
                if( curr < p.getValue() ) peaks.add(tracePoints.get(0));
        }
        if( len > 1 )
        {
            prev = tracePoints.get(len - 2).getPower().getValue();
            curr = tracePoints.get(len - 1).getPower().getValue();
            if( curr > prev )
                if( curr < p.getValue() ) peaks.add(tracePoints.get(len - 1));
        }
        TracePoint peakPoint = null;
        double maxValue = Double.NEGATIVE_INFINITY;
        // Interior peaks are listed before the end points, so on equal powers an interior peak
        // wins; in the example -8 beats -12.
        for( TracePoint tp : peaks )
        {
            if( tp.getPower().getValue() > maxValue )
            {
                maxValue = tp.getPower().getValue();
                peakPoint = tp;
            }
        }
        return peakPoint;
    }

	//------------------------------------------------------------------------
	public static ListIterator<TracePoint> tracePointSearch(Trace trace, TracePoint data)
	{
		boolean tracePointFound = false;
		ListIterator<TracePoint> li = trace.getTracePointListCopyIterator();
		while (li.hasNext()) {
			TracePoint tempPoint = li.next();
			// After a match, previous() steps back so that next() would return the match again and
			// nextIndex() is its position. With no match the iterator is left at the end.
			if (tempPoint.equals(data) && tracePointFound == false) {
				tracePointFound = true;
				li.previous();
				break;
			}
		}
		return li;
	}

    //------------------------------------------------------------------------
    public static TracePoint getClosestTracePoint(Trace trace, Frequency nominalFreq)
    {
        double docsisFreqHz = nominalFreq.getValueHz();

        double lastFreqDiff = Double.MAX_VALUE;

        TracePoint closestPoint = null;
        TracePoint tp = null;
        double freqDiff = Double.MAX_VALUE;

        ListIterator<TracePoint> itr = trace.getTracePointListCopyIterator();

        while( itr.hasNext() )
        {
            tp = itr.next();
            // Distance is measured in Hz regardless of the units the points store.
            freqDiff = Math.abs(tp.getFrequency().getValueHz() - docsisFreqHz);

            // The strict comparison keeps the earlier of two equally close points: for points at
            // 100, 110 and 120 Hz and a target of 115 Hz, the one at 110 Hz is returned. An empty
            // trace returns null.
            if( lastFreqDiff > freqDiff )
            {
            	lastFreqDiff = freqDiff;
                closestPoint = tp;
            }
        }
        return closestPoint;
    }
}
