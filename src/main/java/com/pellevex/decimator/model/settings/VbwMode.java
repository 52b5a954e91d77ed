/*
 * Video bandwidth mode as a two-constant enum, averages or VBW, where each constant has a display
 * name and a numeric code. convert parses the display names back, and the error message lists
 * them. Both constants share the same setting key and query-string key.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

public enum VbwMode implements Setting, QueryString
{
  AVERAGES(0)
  {
    @Override
    public String toString()
    {
      return "Averages";
    }
  },
  VBW(1)
  {
    @Override
    public String toString()
    {
      return "VBW";
    }
  },
  ;

  private final int _value;

  VbwMode(final int value)
  {
    _value = value;
  }

  @Override
  public SettingKey getKey()
  {
    return SettingKey.VBW_MODE;
  }

  @Override
  public QueryStringKey getQueryStringKey()
  {
    return QueryStringKey.VBW_MODE;
  }

  @Override
  public String getErrorValidMessage(final String errorDescription)
  {
    String msg = "Invalid " + errorDescription + " for ";

    msg += getQueryStringKey() + "=[";

    // Lists both display names, giving a tail such as =[[Averages][VBW]].
    for (final VbwMode mode : VbwMode.values())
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
    // super is Enum.toString, so the constant name appears, for example AVERAGES rather than
    // Averages.
    return getKey().toString() + " = " + super.toString();
  }

  public static VbwMode convert(final String value)
  {
    VbwMode mode = null;

    // Matches the display names without regard to case; unmatched text returns null, and a null
    // argument throws NullPointerException.
    if (value.equalsIgnoreCase(AVERAGES.toString()))
    {
      mode = AVERAGES;
    }
    else if (value.equalsIgnoreCase(VBW.toString()))
    {
      mode = VBW;
    }

    return mode;
  }
}
