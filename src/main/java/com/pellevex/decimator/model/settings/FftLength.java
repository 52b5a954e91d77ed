/*
 * Holds the FFT length as an int setting built on IntWrapper, and names itself under both a
 * SettingKey and a QueryStringKey so one object serves as a stored setting and as a query-string
 * parameter. A new instance starts at 0 unless it is given a value or another instance to copy.
 * IntWrapper keeps the value; this class adds only the keys, the error text and the debug text.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.IntWrapper;

/**
 * A setting that manages the "Fft Length" included in the cross-pol feature.
 */
public class FftLength
  extends IntWrapper
  implements Setting, QueryString {

  //*************************************************************************************************
  // Attributes
  //*************************************************************************************************

  /**
   * Default FFT length.
   */
  private final static int DEFAULT = 0;

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  /**** Construction ****/
  /**
   * Default constructor.
   */
  public FftLength() {
    // Chains through the int constructor, so the default path and the explicit path reach
    // IntWrapper the same way.
    this(DEFAULT);
  }

  /**
   * Copy constructor.
   */
  public FftLength(FftLength newFftLengthSettings) {
    // Copies only the int value from the source; a null source throws NullPointerException at
    // getValue().
    this(newFftLengthSettings.getValue());
  }

  /**
   * Constructor used to format from serialized values.
   */
  public FftLength(int value) {
    super(value);
  }

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  @Override
  public SettingKey getKey() {
    return SettingKey.FFT_LENGTH;
  }

  //*************************************************************************************************
  // QueryString Methods
  //*************************************************************************************************

  @Override
  public QueryStringKey getQueryStringKey() {
    return QueryStringKey.FFT_LENGTH;
  }

  /**
   * Formats text for a rejected value and does no validation; "x" yields "Invalid x for ", then
   * the key's text, then "=[positive decimal]".
   */
  @Override
  public String getErrorValidMessage(String value) {
    String result = "Invalid " + value + " for ";

    result += getQueryStringKey() + "=[positive decimal]";

    return result;
  }

  /**
   * Joins the setting key and IntWrapper's rendering of the value with " = ".
   */
  @Override
  public String toDebugString() {
    return getKey().toString() + " = " + super.toString();
  }
}
