/*
 * Integer connection-timeout setting under the "connectiontimeout" query key, with a default that
 * comes from the current product.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.IntWrapper;
import com.pellevex.decimator.product.CurrentProduct;

public class ConnectionTimeout extends IntWrapper implements Setting, QueryString
{
    /**
     * Evaluated once when the class initialises, so CurrentProduct.instance() must be usable by
     * then. Being static final, the default is not re-read afterwards.
     */
    private static final int DEFAULT = CurrentProduct.instance().getDefaultConnectionTimeout();

    public ConnectionTimeout()
    {
        super(DEFAULT);
    }

    public ConnectionTimeout(ConnectionTimeout connectionTimeout)
    {
        super(connectionTimeout.getValue());
    }

    public ConnectionTimeout(int value)
    {
        super(value);
    }

    @Override
    public SettingKey getKey()
    {
        return SettingKey.CONNECTION_TIMEOUT;
    }

    @Override
    public QueryStringKey getQueryStringKey()
    {
        return QueryStringKey.CONNECTION_TIMEOUT;
    }

    @Override
    public String getErrorValidMessage(String param)
    {
        String mess = "Invalid " + param + " for ";
        // For param "value" this reads "Invalid value for connectiontimeout=[[decimal seconds]]".
        mess += getQueryStringKey() + "=[[decimal seconds]]";

        return mess;
    }

    @Override
    public String toDebugString()
    {
        return getKey().toString() + " = " + super.toString();
    }
}
