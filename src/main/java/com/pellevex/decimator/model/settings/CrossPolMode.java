package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.BoolWrapper;

/**
 * A setting that manages the "Cross Pol Mode" included in the cross-pol feature.
 */
public class CrossPolMode
  extends BoolWrapper
  implements Setting, QueryString {

  //*************************************************************************************************
  // Attributes
  //*************************************************************************************************

  /**
   * Default cross-pol mode.
   */
  private final static boolean DEFAULT = false;

  /**
   * The NetXtream interface expects enabled mode to be expressed as "On".
   */
  private final static String ON = "On";

  /**
   * The NetXtream interface expects disabled mode to be expressed as "Off".
   */
  private final static String OFF = "Off";

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  /**** Construction ****/
  /**
   * Default constructor.
   */
  public CrossPolMode() {
    this(DEFAULT);
  }

  /**
   * Copy constructor.
   */
  public CrossPolMode(CrossPolMode newCrossPolMode) {
    // Copies only the boolean, so the copy shares no state with the source.
    this(newCrossPolMode.getValue());
  }

  /**
   * Constructor used to format from serialized values.
   */
  public CrossPolMode(boolean mode) {
    super(mode);
  }

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  @Override
  public SettingKey getKey() {
    return SettingKey.CROSS_POL_MODE;
  }

  //*************************************************************************************************
  // QueryString Methods
  //*************************************************************************************************

  @Override
  public QueryStringKey getQueryStringKey() {
    return QueryStringKey.CROSS_POL_MODE;
  }

  @Override
  public String getErrorValidMessage(String value) {
    String result = "Invalid " + value + " for ";

    // Advertises true/false, yet convert() accepts only On/Off, ignoring case.
    result += getQueryStringKey() + "=[[true][false]]";

    return result;
  }

  @Override
  public String toDebugString() {
    // Prefixes the SettingKey name to the wrapper's own text form, not to this class's On/Off
    // form.
    return getKey().toString() + " = " + super.toString();
  }

  //*************************************************************************************************
  // Object Methods
  //*************************************************************************************************

  @Override
  public String toString() {
    // The "N/A" start is always replaced, because a boolean takes one of the two branches.
    String mode = "N/A";
    // Yields "On" or "Off", the spelling that convert() reads back, so the two round-trip.
    if (getValue()) {
      mode = ON;
    } else {
      mode = OFF;
    }
    return mode;
  }

  //*************************************************************************************************
  // Public Methods
  //*************************************************************************************************

  /**
   * Formats a object from the specified content.
   * 
   * @param value value used during deserialization
   *
   * @return object representation of the specified string, or null if the value is not recognized
   */
  public static CrossPolMode convert(String value) {
    // A null value throws NullPointerException at the equalsIgnoreCase call. Any other
    // unrecognized text returns null, so the caller must keep its current setting.
    CrossPolMode result = null;
    if (value.equalsIgnoreCase(ON)) {
      result = new CrossPolMode(true);
    } else if (value.equalsIgnoreCase(OFF)) {
      result = new CrossPolMode(false);
    } else {
      // the specified value is invalid so we will ignore it and keep the current setting
    }
    return result;
  }
}
