/*
 * Wraps a double attenuation value as a setting reachable under the "attenuation" query key,
 * adding debug and error text on top of DoubleWrapper.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.DoubleWrapper;

public class Attenuation extends DoubleWrapper implements Setting, QueryString
{
    /**
     * Becomes the double -1.0 when the no-argument constructor forwards it.
     */
    private static final int DEFAULT = -1;

    public Attenuation()
    {
        this(DEFAULT);
    }

    /**
     * Copies only the numeric value through getValue; a null argument throws NullPointerException.
     */
    public Attenuation(Attenuation attenuation)
    {
        this(attenuation.getValue());
    }

    public Attenuation(double value)
    {
        super(value);
    }

    @Override
    public SettingKey getKey()
    {
        return SettingKey.ATTENUATION;
    }

    @Override
    public QueryStringKey getQueryStringKey()
    {
        return QueryStringKey.ATTENUATION;
    }

    @Override
    public String getErrorValidMessage(String param)
    {
        // For a param of "value", the text starts as "Invalid value for attenuation=[", with the
        // key's toString supplying the token.
        String mess = "Invalid " + param + " for ";
        mess += getQueryStringKey() + "=[";
        for (DetectorMode mode : DetectorMode.values())
        {
            mess += "[" + mode.toString() + "]";
        }
        mess += "]";

        return mess;
    }

    @Override
    public String toDebugString()
    {
        return getKey().toString() + " = " + super.toString();
    }

    @Override
    public String toThreeDecimalString()
    {
        return super.toThreeDecimalString();
    }
}
