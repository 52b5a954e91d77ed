/*
 * Switch port number as an integer setting with a query-string key, where 0 marks the port as
 * disabled.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.IntWrapper;

public class SwitchPort extends IntWrapper implements Setting, QueryString
{
  public static final int DISABLED = 0;
  /**
   * The constructors here do not use DEFAULT; SwitchPortNames uses it as the key of its single
   * default name.
   */
  public static final int DEFAULT = 1;

  public SwitchPort()
  {
    // A new SwitchPort starts disabled at 0, not at DEFAULT.
    super(DISABLED);
  }

  public SwitchPort(final SwitchPort switchPort)
  {
    this(switchPort.getValue());
  }

  public SwitchPort(final int value)
  {
    super(value);
  }

  @Override
  public SettingKey getKey()
  {
    return SettingKey.SWITCH_PORT;
  }

  @Override
  public QueryStringKey getQueryStringKey()
  {
    return QueryStringKey.SWITCH_PORT;
  }

  @Override
  public String getErrorValidMessage(final String errorDescription)
  {
    String msg = "Invalid " + errorDescription + " for ";

    // The accepted query value is described as a decimal number.
    msg += getQueryStringKey() + "=[decimal]";

    return msg;
  }

  @Override
  public String toDebugString()
  {
    return getKey().toString() + " = " + super.toString();
  }
}
