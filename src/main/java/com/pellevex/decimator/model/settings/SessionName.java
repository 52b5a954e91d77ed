/*
 * Holds a session name as a single string that defaults to empty, and exposes it as a setting with
 * its own query-string key. Equality and hashing depend only on that string, so two instances with
 * the same text are interchangeable in comparisons and as map keys.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

public class SessionName implements Setting, QueryString
{
  public static final String DEFAULT = "";

  private String _value;

  public SessionName()
  {
    this(DEFAULT);
  }

  public SessionName(final SessionName name)
  {
    // The source must be non-null; only its string is taken.
    this(name.getValue());
  }

  public SessionName(final String value)
  {
    _value = value;
  }

  public String getValue()
  {
    return _value;
  }

  @Override
  public SettingKey getKey()
  {
    return SettingKey.SESSION_NAME;
  }

  @Override
  public QueryStringKey getQueryStringKey()
  {
    return QueryStringKey.SESSION_NAME;
  }

  @Override
  public String getErrorValidMessage(final String errorDescription)
  {
    String msg = "Invalid " + errorDescription + " for ";

    // Any text is accepted, so the message shows Anything as the allowed form.
    msg += getQueryStringKey() + "=[Anything]";

    return msg;
  }

  @Override
  public String toDebugString()
  {
    return getKey().toString() + " = " + super.toString();
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // A null name hashes to 0, which matches equals treating two null names as equal.
    result = prime * result +
             ((_value == null) ? 0 : _value.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Comparing getClass rather than using instanceof means an instance of a subclass never equals
    // a plain SessionName.
    if (getClass() != obj.getClass())
      return false;
    final SessionName other = (SessionName)obj;
    if (_value == null)
    {
      if (other._value != null)
        return false;
    }
    else if (!_value.equals(other._value))
      return false;
    return true;
  }
}
