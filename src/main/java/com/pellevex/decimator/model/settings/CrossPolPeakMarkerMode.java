package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

public enum CrossPolPeakMarkerMode
  implements Setting, QueryString {

  //*************************************************************************************************
  // Attributes
  //*************************************************************************************************

  /**
   * The decimator and NetXtream interface expect the peak marker lock mode to be expressed as "Peak
   * Lock".
   */
  PEAK_LOCK(0) {
    // The toString() text is the wire spelling. convert() and getErrorValidMessage() both rely on
    // it, so renaming it changes what is parsed and listed.
    public String toString() {
      return "Peak Lock";
    }
  },

  /**
   * The decimator and NetXtream interface expect the peak marker lock mode to be expressed as
   * "Draggable".
   */
  DRAGGABLE(1) {
    public String toString() {
      return "Draggable";
    }
  };

  private final int _value;

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  /**** Construction ****/
  /**
   * Constructor used to format from serialized values.
   */
  private CrossPolPeakMarkerMode(int value) {
    _value = value;
  }

  @Override
  public SettingKey getKey() {
    return SettingKey.CROSS_POL_PEAK_MARKER_MODE;
  }

  /**
   * Returns the numeric code given at construction: 0 for PEAK_LOCK, 1 for DRAGGABLE.
   */
  public int getValue() {
    return _value;
  }

  //*************************************************************************************************
  // QueryString Methods
  //*************************************************************************************************

  @Override
  public QueryStringKey getQueryStringKey() {
    return QueryStringKey.CROSS_POL_PEAK_MARKER_MODE;
  }

  @Override
  public String getErrorValidMessage(String value) {
    String result = "Invalid " + value + " for ";

    result += getQueryStringKey() + "=[";
    // Lists every constant in declaration order. With the current set this gives "=[[Peak
    // Lock][Draggable]]".
    for (CrossPolPeakMarkerMode crossPolPeakMarkerMode : CrossPolPeakMarkerMode.values()) {
      result += "[" + crossPolPeakMarkerMode.toString() + "]";
    }
    result += "]";

    return result;
  }

  @Override
  public String toDebugString() {
    // super.toString() here is the enum's toString(), which each constant overrides, so this
    // prints the display text such as "Peak Lock".
    return getKey().toString() + " = " + super.toString();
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
  public static CrossPolPeakMarkerMode convert(String content) {
    // Matching ignores case, so "peak lock" also maps to PEAK_LOCK. A null content throws
    // NullPointerException, and unknown text returns null.
    CrossPolPeakMarkerMode result = null;

    if (content.equalsIgnoreCase(PEAK_LOCK.toString())) {
      result = CrossPolPeakMarkerMode.PEAK_LOCK;
    } else if (content.equalsIgnoreCase(DRAGGABLE.toString())) {
      result = CrossPolPeakMarkerMode.DRAGGABLE;
    } else {
      // we were given an unexpected and ill-formed value so we will ignore it
    }

    return result;
  }
}
