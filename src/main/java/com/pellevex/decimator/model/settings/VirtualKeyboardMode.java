/*
 * Virtual keyboard on/off setting built on BoolWrapper, defaulting to off; toString shows On or
 * Off, and convert turns those words back into a new instance.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.BoolWrapper;

public class VirtualKeyboardMode extends BoolWrapper implements Setting, QueryString
{
  private static final boolean DEFAULT = false; // off
  private static final String ON = "On";
  private static final String OFF = "Off";

  public VirtualKeyboardMode()
  {
    // Delegates to the boolean constructor with DEFAULT, which is false.
    this(DEFAULT);
  }

  public VirtualKeyboardMode(final VirtualKeyboardMode virtualKeyboardMode)
  {
    // The source must be non-null; only its boolean is taken.
    this(virtualKeyboardMode.getValue());
  }

  public VirtualKeyboardMode(final boolean value)
  {
    super(value);
  }

  @Override
  public SettingKey getKey()
  {
    return SettingKey.VIRTUAL_KEYBOARD_MODE;
  }

  @Override
  public QueryStringKey getQueryStringKey()
  {
    return QueryStringKey.VIRTUAL_KEYBOARD_MODE;
  }

  @Override
  public String getErrorValidMessage(final String errorDescription)
  {
    String msg = "Invalid " + errorDescription + " for ";

    msg += getQueryStringKey() + "=[[true][false]]";

    return msg;
  }

  @Override
  public String toDebugString()
  {
    // super.toString is BoolWrapper's text, not the On/Off override below.
    return getKey().toString() + " = " + super.toString();
  }

  @Override
  public String toString()
  {
    return getValue() ? ON : OFF;
  }


  public static VirtualKeyboardMode convert(final String value)
  {
    VirtualKeyboardMode spectralInversion = null;

    // Case is ignored, so "on" and "ON" both give true; anything else returns null, and a null
    // argument throws NullPointerException.
    if (value.equalsIgnoreCase(ON))
    {
      spectralInversion = new VirtualKeyboardMode(true);
    }
    else if (value.equalsIgnoreCase(OFF))
    {
      spectralInversion = new VirtualKeyboardMode(false);
    }

    return spectralInversion;
  }
}
