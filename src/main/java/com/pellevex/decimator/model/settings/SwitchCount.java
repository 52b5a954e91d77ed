/*
 * Integer count setting wrapped in IntWrapper, with a default of 0; it implements only Setting, so
 * it has no query-string key or error message.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.types.IntWrapper;

public class SwitchCount extends IntWrapper implements Setting
{
  public static final int DEFAULT = 0;

  public SwitchCount()
  {
    super(DEFAULT);
  }

  public SwitchCount(final SwitchCount switchCount)
  {
    // Copies just the int; the source must be non-null.
    this(switchCount.getValue());
  }

  public SwitchCount(final int value)
  {
    super(value);
  }

  @Override
  public SettingKey getKey()
  {
    return SettingKey.SWITCH_COUNT;
  }

  @Override
  public String toDebugString()
  {
    return getKey().toString() + " = " + super.toString();
  }
}
