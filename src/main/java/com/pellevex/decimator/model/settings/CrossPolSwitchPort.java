/*
 * Holds the cross-pol switch port as an int setting built on IntWrapper, and names itself under
 * both a SettingKey and a QueryStringKey so one object serves as a stored setting and as a
 * query-string parameter. A new instance starts at port 2 unless it is given a value or another
 * instance to copy. IntWrapper keeps the value; this class adds only the two keys, the error text
 * and the debug text.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.IntWrapper;

/**
 * A setting that manages the "Cross Pol Switch Port" included in the cross-pol feature.
 */
public class CrossPolSwitchPort
  extends IntWrapper
  implements Setting, QueryString {

  //*************************************************************************************************
  // Attributes
  //*************************************************************************************************

  /**
   * Defines that the switch port is disabled.
   */
  public final static int DISABLED = 0;

  /**
   * Default switch port.
   */
  public final static int DEFAULT = 2;

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  /**** Construction ****/
  /**
   * Default constructor.
   */
  public CrossPolSwitchPort() {
    // Calls IntWrapper directly with 2, which has the same effect as chaining through the int
    // constructor.
    super(DEFAULT);
  }

  /**
   * Copy constructor.
   */
  public CrossPolSwitchPort(CrossPolSwitchPort newCrossPolSwitchPortSettings) {
    // Copies only the int value from the source; a null source throws NullPointerException at
    // getValue().
    this(newCrossPolSwitchPortSettings.getValue());
  }

  /**
   * Constructor used to format from serialized values.
   */
  public CrossPolSwitchPort(int value) {
    super(value);
  }

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  @Override
  public SettingKey getKey() {
    return SettingKey.CROSS_POL_SWITCH_PORT;
  }

  //*************************************************************************************************
  // QueryString Methods
  //*************************************************************************************************

  @Override
  public QueryStringKey getQueryStringKey() {
    return QueryStringKey.CROSS_POL_SWITCH_PORT;
  }

  /**
   * Only formats text for a rejected value and checks nothing itself; for input "abc" it returns
   * "Invalid abc for ", then the query-string key's text, then "=[positive decimal]".
   */
  @Override
  public String getErrorValidMessage(String value) {
    String result = "Invalid " + value + " for ";

    result += getQueryStringKey() + "=[positive decimal]";

    return result;
  }

  @Override
  public String toDebugString() {
    // Puts the setting key before the value as IntWrapper renders it, joined by " = ".
    return getKey().toString() + " = " + super.toString();
  }
}
