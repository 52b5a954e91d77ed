/*
 * Spectral inversion as an on/off setting built on BoolWrapper, defaulting to off. It shows itself
 * as On or Off, and convert parses those same two words back into a new instance. Display, parsing
 * and the error message all use the ON and OFF constants.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.BoolWrapper;

public class SpectralInversion extends BoolWrapper implements Setting, QueryString
{
  private static final boolean DEFAULT = false; // off
  private static final String ON = "On";
  private static final String OFF = "Off";

  public SpectralInversion()
  {
    super(DEFAULT);
  }

  public SpectralInversion(final SpectralInversion spectralInversion)
  {
    // Copies only the boolean; the source must be non-null.
    this(spectralInversion.getValue());
  }

  public SpectralInversion(final boolean value)
  {
    super(value);
  }

  @Override
  public SettingKey getKey()
  {
    return SettingKey.SPECTRAL_INVERSION;
  }

  @Override
  public QueryStringKey getQueryStringKey()
  {
    return QueryStringKey.SPECTRAL_INVERSION;
  }

  @Override
  public String getErrorValidMessage(final String errorDescription)
  {
    String msg = "Invalid " + errorDescription + " for ";

    msg += getQueryStringKey() + "=[";

    // Lists the two accepted words, giving a tail such as =[[On][Off]].
    msg += "[" + ON + "]";
    msg += "[" + OFF + "]";

    msg += "]";

    return msg;
  }

  @Override
  public String toDebugString()
  {
    // super.toString is BoolWrapper's form, not the On/Off override below.
    return getKey().toString() + " = " + super.toString();
  }

  @Override
  public String toString()
  {
    return getValue() ? ON : OFF;
  }

  public static SpectralInversion convert(final String value)
  {
    SpectralInversion spectralInversion = null;

    // Case is ignored, and each match returns a fresh instance; text other than on or off returns
    // null, and a null argument throws NullPointerException.
    if (value.equalsIgnoreCase(ON))
    {
      spectralInversion = new SpectralInversion(true);
    }
    else if (value.equalsIgnoreCase(OFF))
    {
      spectralInversion = new SpectralInversion(false);
    }

    return spectralInversion;
  }
}
