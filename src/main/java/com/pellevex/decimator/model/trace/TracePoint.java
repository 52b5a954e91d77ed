package com.pellevex.decimator.model.trace;

import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.model.types.ToDebugString;

/**
 * One frequency/power sample. Ordering uses only frequency, but equality also needs equal power,
 * so compareTo is not consistent with equals.
 */
public class TracePoint implements Comparable<TracePoint>, ToDebugString {
  protected final Frequency _frequency;
  protected final Power _power;
  
  /****************************************************************************
   * Copy constructor
   * 
   * @param src Other object data will be copied from.
   */
  public TracePoint(TracePoint src) {
    // Makes new Frequency and Power objects, so the copy shares nothing with its source.
    this(new Frequency(src._frequency), new Power(src._power));
  }
  
  public TracePoint(Frequency frequency, Power power) {
    _frequency = frequency;
    _power = power;
  }

  /****************************************************************************
   * Minimalist comparison using only the frequency. We only care about if the frequency is
   * greater than the other's.
   * 
   * @param o Other object
   * @return 1 if this is greater than other, -1 if less, 0 if equal.
   ***************************************************************************/
  @Override
  public int compareTo(TracePoint o) {
    // Not too detailed. Only does gt, lt or equal.
    // But thats all we need in this context.
    if (this.getFrequency().getValue() == o.getFrequency().getValue()) {
      return 0;
    } else if (this.getFrequency().getValue() < o.getFrequency().getValue()) {
      return -1;
    } else if (this.getFrequency().getValue() > o.getFrequency().getValue()) {
      return 1;
    }
    return 0;
  }
  
  /****************************************************************************
   * 
   *  (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   ***************************************************************************/
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) {
      return false;
    }
    TracePoint other = (TracePoint) obj;
    // Uses Power and Frequency equals; hashCode is not overridden, so do not use TracePoint as a
    // hash key.
    if (_power.equals(other.getPower()) == false) return false;
    if (_frequency.equals(other.getFrequency()) == false) return false;
    return true;
  }

  public Frequency getFrequency() {
    return _frequency;
  }

  public Power getPower() {
    return _power;
  }
  
  /****************************************************************************
   * 
   *  (non-Javadoc)
   * @see com.pellevex.decimator.model.types.ToDebugString#toDebugString()
   ***************************************************************************/
  @Override
  public String toDebugString() {
    return 
        "[" + _frequency.toString() + ", " + _power.toString() + "]";
  }

  /****************************************************************************
   * 
   *  (non-Javadoc)
   * @see java.lang.Object#toString()
   ***************************************************************************/
  @Override
  public String toString() {
    return _frequency.toString() + ", " + _power.toString();
  }
}
