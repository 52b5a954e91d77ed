package com.pellevex.decimator.model.settings;

/**
 * An enumeration of the valid <code>NetXtream</code> data formats.
 */
public enum DataFormat
  implements Setting {

  //*************************************************************************************************
  // Attributes
  //*************************************************************************************************

  /**
   * The decimator and NetXtream interface expect the data format to be expressed as
   * "Linear".
   */
  LINEAR(0) {
    // The toString() text is what convert() matches, ignoring case. Keep it identical to the
    // interface spelling.
    public String toString() {
      return "Linear";
    }
  },

  /**
   * The device and NetXtream interface expect the data format to be expressed as
   * "Log Domain".
   */
  LOG_DOMAIN(1) {
    public String toString() {
      return "Log Domain";
    }
  },

  /**
   * The decimator and NetXtream interface expect the data format to be expressed as
   * "IQ Data".
   */
  IQ_DATA(2) {
    public String toString() {
      return "IQ Data";
    }
  };

  private final int _value;

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  /**
   * Copy constructor.
   */
  private DataFormat(DataFormat newDataFormat) {
    // This constructor is never used by any constant. Only the int constructor sets the codes 0, 1
    // and 2.
    _value = newDataFormat.getValue();
  }

  /**
   * Constructor used to format from serialized values.
   */
  private DataFormat(int value) {
    _value = value;
  }

  @Override
  public SettingKey getKey() {
    return SettingKey.DATA_FORMAT;
  }

  public int getValue() {
    return _value;
  }

  @Override
  public String toDebugString() {
    // super.toString() is the enum's toString(), which each constant overrides, so this prints the
    // display text such as "Log Domain".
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
  public static DataFormat convert(String content) {
    // A null content throws NullPointerException, and unrecognized text returns null. Values are
    // checked in declaration order.
    DataFormat result = null;

    if (content.equalsIgnoreCase(LINEAR.toString())) {
      result = DataFormat.LINEAR;
    } else if (content.equalsIgnoreCase(LOG_DOMAIN.toString())) {
      result = DataFormat.LOG_DOMAIN;
    } else if (content.equalsIgnoreCase(IQ_DATA.toString())) {
      result = DataFormat.IQ_DATA;
    } else {
      // we were given an unexpected and ill-formed value so we will ignore it
    }

    return result;
  }
}
