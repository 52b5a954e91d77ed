/*
 * Centre-frequency setting built on Frequency and carried under the "frequency" query key. The
 * value is kept together with its FrequencyUnit, and a dedicated copy constructor can re-express
 * it in another unit.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

public class CenterFrequency extends Frequency implements Setting, QueryString
{
    private static final int DEFAULT_HZ = 1000000000;

    public CenterFrequency()
    {
        // The default is given in hertz, so it is stored as 1000000000 with FrequencyUnit.HZ.
        this(DEFAULT_HZ, FrequencyUnit.HZ);
    }

    public CenterFrequency(CenterFrequency centerFrequency)
    {
        this(centerFrequency.getValue(), centerFrequency.getFrequencyUnit());
    }

    public CenterFrequency(double value, FrequencyUnit frequencyUnit)
    {
        super(value, frequencyUnit);
    }

    /**
     * Passes the source value and its unit to unit.convert and tags the result with the target
     * unit, so the new object stores its number in that unit.
     */
    public CenterFrequency(CenterFrequency centerFrequency, FrequencyUnit unit)
    {
        this(unit.convert(centerFrequency.getValue(), centerFrequency.getFrequencyUnit()), unit);
    }

    @Override
    public SettingKey getKey()
    {
        return SettingKey.CENTER_FREQUENCY;
    }

    @Override
    public QueryStringKey getQueryStringKey()
    {
        return QueryStringKey.FREQUENCY;
    }

    @Override
    public String getErrorValidMessage(String param)
    {
        String mess = "Invalid " + param + " for ";
        // The message asks for decimal MHz whatever unit the object holds.
        mess += getQueryStringKey() + "=[[decimal MHz]]";

        return mess;
    }

    @Override
    public String toDebugString()
    {
        return getKey().toString() + " = " + super.toString();
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    @Override
    public String toThreeDecimalString()
    {
        return super.toThreeDecimalString();
    }
}
