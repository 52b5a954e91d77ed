/*
 * Immutable identifier for a card, made of an IP address string plus a port, usable as a setting
 * under the "cardid" query key. Equality and the string forms both use the address and the port
 * together.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

import java.util.Objects;

public class CardId implements Setting, QueryString
{
    private static final String DEFAULT_IPADDRESS = "";

    /**
     * Public; both the no-argument and the address-only constructors apply it.
     */
    public static final int DEFAULT_PORT = 9784;

    private final String _ipAddress;
    private final int _port;

    public CardId()
    {
        _ipAddress = DEFAULT_IPADDRESS;
        _port = DEFAULT_PORT;
    }

    public CardId(String ipAddress)
    {
        this(ipAddress, DEFAULT_PORT);
    }

    /**
     * Both fields are final and the address is a String, so the copy is fully independent of its
     * source.
     */
    public CardId(CardId cardId)
    {
        this(cardId.getIpAddress(), cardId.getPort());
    }

    public CardId(String ipAddress, int port)
    {
        // No validation: the address is stored as given, null included.
        _ipAddress = ipAddress;
        _port = port;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        CardId other = (CardId) obj;
        // Objects.equals lets two null addresses compare equal instead of throwing.
        if (Objects.equals(_ipAddress, other._ipAddress) && _port == other._port)
        {
            return true;
        }

        return false;
    }

    public String getIpAddress()
    {
        return _ipAddress;
    }

    @Override
    public SettingKey getKey()
    {
        return SettingKey.CARD_ID;
    }

    public int getPort()
    {
        return _port;
    }

    @Override
    public QueryStringKey getQueryStringKey()
    {
        return QueryStringKey.CARD_ID;
    }

    @Override
    public String getErrorValidMessage(String param)
    {
        String mess = "Invalid " + param + " for ";
        mess += getQueryStringKey() + "=[[ipaddress]]";

        return mess;
    }

    @Override
    public String toDebugString()
    {
        // Wraps toString in square brackets after the key text.
        return getKey().toString() + " = " + "[" + toString() + "]";
    }

    @Override
    public String toString()
    {
        // Joins the address and the port with a comma and no space.
        return _ipAddress + "," + String.valueOf(_port);
    }
}
