/*
 * Holds the FFT overlap as a double setting built on DoubleWrapper, and names itself under both a
 * SettingKey and a QueryStringKey so one object serves as a stored setting and as a query-string
 * parameter. A new instance starts at 0.50 unless it is given a value or another instance to copy.
 * DoubleWrapper keeps the value; this class supplies only the keys, the error text and the debug
 * text.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.DoubleWrapper;

/**
 * A setting that manages the "FFT Overlap" included in the cross-pol feature.
 */
public class FftOverlap
  extends DoubleWrapper
  implements Setting, QueryString {

  //*************************************************************************************************
  // Attributes
  //*************************************************************************************************

  /**
   * Default FFT overlap.
   */
  private final static double DEFAULT = 0.50;

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  /**** Construction ****/
  /**
   * Default constructor.
   */
  public FftOverlap() {
    // Chains through the double constructor so the default reaches DoubleWrapper by the same route
    // as an explicit value.
    this(DEFAULT);
  }

  /**
   * Copy constructor.
   */
  public FftOverlap(FftOverlap newFftOverlap) {
    // Copies only the double value from the source; a null source throws NullPointerException at
    // getValue().
    this(newFftOverlap.getValue());
  }

  /**
   * Constructor used to format from serialized values.
   */
  public FftOverlap(double value) {
    super(value);
  }

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  @Override
  public SettingKey getKey() {
    return SettingKey.FFT_OVERLAP;
  }

  //*************************************************************************************************
  // QueryString Methods
  //*************************************************************************************************

  @Override
  public QueryStringKey getQueryStringKey() {
    return QueryStringKey.FFT_OVERLAP;
  }

  /**
   * Builds text only and does no range check; input "1.5" gives "Invalid 1.5 for ", then the key's
   * text, then "=[between 0 and 1]".
   */
  @Override
  public String getErrorValidMessage(String value) {
    String result = "Invalid " + value + " for ";

    result += getQueryStringKey() + "=[between 0 and 1]";

    return result;
  }

  /**
   * Shows the setting key, " = ", and the value as DoubleWrapper renders it.
   */
  @Override
  public String toDebugString() {
    return getKey().toString() + " = " + super.toString();
  }
}
