/*
 * Frequency span setting, stored as a Frequency value plus its unit, defaulting to 1,000,000 Hz.
 * It adds the span setting key, its query-string key and an error message that describes the
 * accepted format.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

public class Span extends Frequency implements Setting, QueryString
{
  private static final int DEFAULT_HZ = 1000000;

  public Span()
  {
    super(DEFAULT_HZ, FrequencyUnit.HZ);
  }

  public Span(final Span span)
  {
    this(span.getValue(), span.getFrequencyUnit());
  }

  public Span(final double value, final FrequencyUnit frequencyUnit)
  {
    super(value, frequencyUnit);
  }

  public Span(final Span span, final FrequencyUnit frequencyUnit)
  {
    // Re-expresses the source span in the requested unit using that unit's convert method, then
    // stores the value and unit together.
    this(frequencyUnit.convert(span.getValue(), span.getFrequencyUnit()), frequencyUnit);
  }

  @Override
  public SettingKey getKey()
  {
    return SettingKey.SPAN;
  }

  @Override
  public QueryStringKey getQueryStringKey()
  {
    return QueryStringKey.SPAN;
  }

  @Override
  public String getErrorValidMessage(final String errorDescription)
  {
    String msg = "Invalid " + errorDescription + " for ";

    // The accepted query value is described as a decimal in kHz.
    msg += getQueryStringKey() + "=[decimal kHz]";
    msg += "]";

    return msg;
  }

  @Override
  public String toDebugString()
  {
    // The text after the key comes from Frequency's toString.
    return getKey().toString() + " = " + super.toString();
  }

  @Override
  public String toThreeDecimalString()
  {
    return super.toThreeDecimalString();
  }
}
