package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

/**
 * An enumeration of the valid <code>NetXtream</code> detector modes.
 */
public enum DetectorMode
  implements Setting, QueryString {

  //*************************************************************************************************
  // Attributes
  //*************************************************************************************************

  /**
   * The decimator and NetXtream interface expect the peak detector mode to be expressed as "Peak".
   */
  PEAK(0) {
    public String toString() {
      return "Peak";
    }
  },

  /**
   * The device and NetXtream interface expect the normal detector mode to be expressed as "Normal".
   */
  NORMAL(1) {
    public String toString() {
      return "Normal";
    }
  };

  private final int _value;

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  /**
   * Constructor used to format from serialized values.
   */
  private DetectorMode(int value) {
    _value = value;
  }

  @Override
  public SettingKey getKey() {
    return SettingKey.DETECTOR_MODE;
  }

  //*************************************************************************************************
  // QueryString Methods
  //*************************************************************************************************

  @Override
  public QueryStringKey getQueryStringKey() {
    return QueryStringKey.DETECTOR_MODE;
  }

  @Override
  public String getErrorValidMessage(String value) {
    String result = "Invalid " + value + " for ";

    result += getQueryStringKey() + "=[";
    // Lists the constants in declaration order. With the current set this gives
    // "=[[Peak][Normal]]".
    for (DetectorMode detectorMode : DetectorMode.values()) {
      result += "[" + detectorMode.toString() + "]";
    }
    result += "]";

    return result;
  }

  public int getValue() {
    return _value;
  }

  @Override
  public String toDebugString() {
    // super.toString() is the enum's toString(), which each constant overrides, so this prints
    // "Peak" or "Normal".
    return getKey().toString() + " = " + super.toString();
  }

  //*************************************************************************************************
  // Object Methods
  //*************************************************************************************************

  @Override
  public String toString() {
    // This toString() is overridden by each constant's own body, so PEAK and NORMAL never reach
    // this code. It would apply only to a constant with no body.
    String result = "N/A";
    if (_value == PEAK._value) {
      result = "Peak";
    } else if (_value == NORMAL._value) {
      result = "Normal";
    }
    return result;
  }

  //*************************************************************************************************
  // Public Methods
  //*************************************************************************************************

  /**
   * Formats a object from the specified content.
   * 
   * @param content value used during deserialization
   *
   * @return object representation of the specified string, or null if the value is not recognized
   */
  public static DetectorMode convert(String content) {
    // Matching ignores case. A null content throws NullPointerException, and unknown text returns
    // null.
    DetectorMode result = null;

    if (content.equalsIgnoreCase(PEAK.toString())) {
      result = PEAK;
    } else if (content.equalsIgnoreCase(NORMAL.toString())) {
      result = NORMAL;
    }

    return result;
  }
}
