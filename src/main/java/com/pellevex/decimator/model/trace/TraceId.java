/*
 * Names the three trace kinds, each with a fixed integer value from 0 to 2 and a display name
 * supplied by its overridden toString.
 */
package com.pellevex.decimator.model.trace;

public enum TraceId {
  ACTIVE_COPOL(0) {
    /*
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
      return "Active/CoPol";
    }
  },
  CROSSPOL(1) {
    /*
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
      return "CrossPol";
    }
  },
  OVERVIEW(2) {
    /*
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
      return "Overview";
    }
  };

  private final int _value;

  TraceId(int val) {
    _value = val;
  }

  public int getValue() {
    return _value;
  }

  /**
   * super.toString() here is Enum's, so this yields the constant name, e.g. "TraceId = CROSSPOL",
   * not the display name.
   */
  public String toDebugString() {
    return "TraceId = " + super.toString();
  }

  /**
   * Matches display names ignoring case; only ACTIVE_COPOL and CROSSPOL are checked, so "Overview"
   * or any other text returns null.
   */
  public static TraceId convert(String s) {
    TraceId val = null;

    if (s.equalsIgnoreCase(ACTIVE_COPOL.toString())) {
      val = ACTIVE_COPOL;
    }
    else if (s.equalsIgnoreCase(CROSSPOL.toString())) {
      val = CROSSPOL;
    }

    return val;
  }
}
