/*
 * Reference selection is held as a fixed set of three modes, each with a display name from its
 * toString override and a numeric code, and all three share one setting key and one query-string
 * key. convert maps text back to a constant by that display name, and the error message lists the
 * same names, so display, parsing and help text stay in step.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

public enum ReferenceSelect implements Setting, QueryString
{
  EXTERNAL(0)
  {
    @Override
    public String toString()
    {
      return "External";
    }
  },
  INTERNAL(1)
  {
    @Override
    public String toString()
    {
      return "Internal";
    }
  },
  AUTO(2)
  {
    @Override
    public String toString()
    {
      return "Auto";
    }
  };

  /**
   * Numeric code for each constant, set through the constructor and returned by getValue; it is
   * given explicitly rather than taken from ordinal().
   */
  private final int _value;

  ReferenceSelect(final int value)
  {
    _value = value;
  }

  @Override
  public SettingKey getKey()
  {
    return SettingKey.REFERENCE_SELECT;
  }

  @Override
  public QueryStringKey getQueryStringKey()
  {
    return QueryStringKey.REFERENCE_SELECT;
  }

  @Override
  public String getErrorValidMessage(final String errorDescription)
  {
    String msg = "Invalid " + errorDescription + " for ";

    msg += getQueryStringKey() + "=[";

    // Lists every constant's display name, giving a tail such as =[[External][Internal][Auto]].
    for (final ReferenceSelect mode : ReferenceSelect.values())
      msg += "[" + mode.toString() + "]";

    msg += "]";

    return msg;
  }

  public int getValue()
  {
    return _value;
  }

  @Override
  public String toDebugString()
  {
    // super here is Enum.toString, so this prints the constant name, such as AUTO, not the display
    // name Auto.
    return getKey().toString() + " = " + super.toString();
  }

  public static ReferenceSelect convert(final String value)
  {
    ReferenceSelect referenceSelect = null;

    // Matching ignores case, so "auto" and "AUTO" both give AUTO; any other text returns null, and
    // a null argument throws NullPointerException.
    if (value.equalsIgnoreCase(EXTERNAL.toString()))
    {
      referenceSelect = EXTERNAL;
    }
    else if (value.equalsIgnoreCase(INTERNAL.toString()))
    {
      referenceSelect = INTERNAL;
    }
    else if (value.equalsIgnoreCase(AUTO.toString()))
    {
      referenceSelect = AUTO;
    }

    return referenceSelect;
  }
}
