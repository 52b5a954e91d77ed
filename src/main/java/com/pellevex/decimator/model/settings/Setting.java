/*
 * Common contract for settings: each one reports its SettingKey and a debug string.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.types.ToDebugString;

public interface Setting extends ToDebugString
{
  public SettingKey getKey();

  @Override
  public String toDebugString();
}
