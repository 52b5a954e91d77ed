/*
 * Holds the dB-per-division value as a double setting built on DoubleWrapper, and names itself
 * under both a SettingKey and a QueryStringKey so one object works as a stored setting and as a
 * query-string parameter. A new instance starts at 10.0 unless it is given a value or another
 * instance to copy. DoubleWrapper keeps the value; this class supplies only the keys, the error
 * text and the debug text.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.DoubleWrapper;

/**
 * A setting that manages the "Db Per Division" included in the cross-pol feature.
 */
public class DbPerDiv
  extends DoubleWrapper
  implements Setting, QueryString {

  //*************************************************************************************************
  // Attributes
  //*************************************************************************************************

  /**
   * Default dB per division.
   */
  private final static double DEFAULT = 10.0;

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  /**** Construction ****/
  /**
   * Default constructor.
   */
  public DbPerDiv() {
    // Goes straight to DoubleWrapper with 10.0, matching what the double constructor would do.
    super(DEFAULT);
  }

  /**
   * Copy constructor.
   */
  public DbPerDiv(DbPerDiv newDbPerDivSettings) {
    // Takes only the double value from the source; a null source fails with NullPointerException
    // at getValue().
    this(newDbPerDivSettings.getValue());
  }

  /**
   * Constructor used to format from serialized values.
   */
  public DbPerDiv(double value) {
    super(value);
  }

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  @Override
  public SettingKey getKey() {
    return SettingKey.DB_PER_DIV;
  }

  //*************************************************************************************************
  // QueryString Methods
  //*************************************************************************************************

  @Override
  public QueryStringKey getQueryStringKey() {
    return QueryStringKey.DB_PER_DIV;
  }

  /**
   * Builds the message without checking the input; "-3" gives "Invalid -3 for ", then the key's
   * text, then "=[positive decimal]".
   */
  @Override
  public String getErrorValidMessage(String value) {
    String result = "Invalid " + value + " for ";

    result += getQueryStringKey() + "=[positive decimal]";

    return result;
  }

  @Override
  public String toDebugString() {
    // Uses DoubleWrapper's rendering of the value, placed after the setting key and " = ".
    return getKey().toString() + " = " + super.toString();
  }

}
