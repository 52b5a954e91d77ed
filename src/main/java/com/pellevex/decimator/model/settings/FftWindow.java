package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

/**
 * A setting that manages the "Fft Window" included in the cross-pol feature.
 */
public enum FftWindow
  implements Setting, QueryString {

  //*************************************************************************************************
  // Attributes
  //*************************************************************************************************

  RECTANGULAR(0) {

    // The full names are what convert() matches, ignoring case. The abbreviations are only for
    // display.
    @Override
    public String toString() {
      return "Rectangular";
    }

    @Override
    public String toAbbreviatedString() {
      return "Rt";
    }
  },

  FLATTOP(1) {
    @Override
    public String toString() {
      return "Flattop";
    }

    @Override
    public String toAbbreviatedString() {
      return "Ft";
    }
  },

  BLACKMAN_HARRIS(2) {
    @Override
    public String toString() {
      return "Blackman-Harris";
    }

    @Override
    public String toAbbreviatedString() {
      return "BH";
    }
  },

  HAMMING(3) {
    @Override
    public String toString() {
      return "Hamming";
    }

    @Override
    public String toAbbreviatedString() {
      return "Hm";
    }
  },

  HANNING(4) {
    @Override
    public String toString() {
      return "Hanning";
    }

    @Override
    public String toAbbreviatedString() {
      return "Hn";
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
  private FftWindow(int value) {
    _value = value;
  }

  @Override
  public SettingKey getKey() {
    return SettingKey.FFT_WINDOW;
  }

  public int getValue() {
    return _value;
  }

  //*************************************************************************************************
  // Query String Methods
  //*************************************************************************************************

  @Override
  public QueryStringKey getQueryStringKey() {
    return QueryStringKey.FFT_WINDOW;
  }

  @Override
  public String getErrorValidMessage(String value) {
    String result = "Invalid " + value + " for ";

    result += getQueryStringKey() + "=[";
    for (FftWindow fftWindow : FftWindow.values()) {
      result += "[" + fftWindow.toString() + "]";
    }
    result += "]";

    return result;
  }

  @Override
  public String toDebugString() {
    // toString() is the constant's override, so this prints, for example, "FFT_WINDOW = Hanning"
    // when SettingKey prints its enum name.
    return getKey() + " = " + toString();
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
  public static FftWindow convert(String content) {
    FftWindow result = null;

    // A null content throws NullPointerException, and unknown text returns null.
    if (content.equalsIgnoreCase(RECTANGULAR.toString())) {
      result = FftWindow.RECTANGULAR;
    } else if (content.equalsIgnoreCase(FLATTOP.toString())) {
      result = FftWindow.FLATTOP;
    } else if (content.equalsIgnoreCase(BLACKMAN_HARRIS.toString())) {
      result = FftWindow.BLACKMAN_HARRIS;
    } else if (content.equalsIgnoreCase(HAMMING.toString())) {
      result = FftWindow.HAMMING;
    } else if (content.equalsIgnoreCase(HANNING.toString())) {
      result = FftWindow.HANNING;
    } else {
      // we were given an unexpected and ill-formed value
    }

    return result;
  }

  /**
   * Builds an abbreviated string representation of the window
   * @return the abbreviated string representation of the window (Rt, Ft, BH, Hm, Hn)
   */
  public String toAbbreviatedString() {
    // Every constant overrides this method, so the base body runs only for a constant without an
    // override.
    String result = "";

    // Round-trips through convert(). If a new constant were missing from convert(), window would
    // be null and the switch would throw NullPointerException.
    FftWindow window = FftWindow.convert(toString());
    switch (window) {
    case RECTANGULAR:
      result = RECTANGULAR.toAbbreviatedString();
      break;
    case FLATTOP:
      result = FLATTOP.toAbbreviatedString();
      break;
    case BLACKMAN_HARRIS:
      result = BLACKMAN_HARRIS.toAbbreviatedString();
      break;
    case HAMMING:
      result = HAMMING.toAbbreviatedString();
      break;
    case HANNING:
      result = HANNING.toAbbreviatedString();
      break;
    // The default branch is never reached with the current constants. An unhandled case would
    // return "".
    default:
      break;
    }

    return result;
  }

}
