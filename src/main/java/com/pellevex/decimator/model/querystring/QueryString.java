/*
 * Links a setting to its query-string key and its invalid-parameter message.
 */
package com.pellevex.decimator.model.querystring;

public interface QueryString
{
    public QueryStringKey getQueryStringKey();

    public String getErrorValidMessage(String param);
}
