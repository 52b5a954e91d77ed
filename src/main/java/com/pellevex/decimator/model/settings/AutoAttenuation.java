/*
 * Boolean setting, true by default, carried under the "autoattenuation" query key on top of
 * BoolWrapper.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.BoolWrapper;

public class AutoAttenuation extends BoolWrapper implements Setting, QueryString
{
    private static final boolean DEFAULT = true;

    public AutoAttenuation()
    {
        this(DEFAULT);
    }

    /**
     * Copies just the boolean through getValue; a null argument throws NullPointerException.
     */
    public AutoAttenuation(AutoAttenuation autoAttenuation)
    {
        this(autoAttenuation.getValue());
    }

    public AutoAttenuation(boolean value)
    {
        super(value);
    }

    @Override
    public SettingKey getKey()
    {
        return SettingKey.AUTO_ATTENUATION;
    }

    @Override
    public QueryStringKey getQueryStringKey()
    {
        return QueryStringKey.AUTO_ATTENUATION;
    }

    @Override
    public String getErrorValidMessage(String param)
    {
        // For a param of "value" the result is "Invalid value for
        // autoattenuation=[[true][false]]", listing the two accepted values.
        String mess = "Invalid " + param + " for ";
        mess += getQueryStringKey() + "=[[true][false]]";

        return mess;
    }

    @Override
    public String toDebugString()
    {
        // Puts the key's text in front of the wrapper's own string form.
        return getKey().toString() + " = " + super.toString();
    }
}
