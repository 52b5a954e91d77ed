/*
 * Boolean setting, true by default, exposed under the "autoyaxis" query key through BoolWrapper.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.BoolWrapper;

public class AutoYaxis extends BoolWrapper implements Setting, QueryString
{
    /**
     * Only the no-argument constructor uses this; the boolean constructor accepts either value.
     */
    private static final boolean DEFAULT = true;

    public AutoYaxis()
    {
        this(DEFAULT);
    }

    /**
     * Copies only the wrapped primitive boolean, so the source and the copy share no state
     * afterwards.
     */
    public AutoYaxis(AutoYaxis autoYaxis)
    {
        this(autoYaxis.getValue());
    }

    public AutoYaxis(boolean value)
    {
        super(value);
    }

    @Override
    public SettingKey getKey()
    {
        return SettingKey.AUTO_YAXIS;
    }

    @Override
    public QueryStringKey getQueryStringKey()
    {
        return QueryStringKey.AUTO_YAXIS;
    }

    @Override
    public String getErrorValidMessage(String param)
    {
        String mess = "Invalid " + param + " for ";
        // With param "value" this gives "Invalid value for autoyaxis=[[true][false]]".
        mess += getQueryStringKey() + "=[[true][false]]";

        return mess;
    }

    @Override
    public String toDebugString()
    {
        return getKey().toString() + " = " + super.toString();
    }
}
