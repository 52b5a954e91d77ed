/*
 * Lists the three capture states. Each has a display name from its toString and a fixed integer
 * from getValue, and convert parses display names back into constants.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

public enum CaptureMode implements Setting, QueryString
{
    STOPPED(0)
    {
        @Override
        public String toString()
        {
            return "Stopped";
        }
    },

    SINGLE(1)
    {
        @Override
        public String toString()
        {
            return "Single";
        }
    },

    CONTINUOUS(2)
    {
        @Override
        public String toString()
        {
            return "Continuous";
        }
    };

    /**
     * Set explicitly per constant (0, 1, 2) rather than taken from the ordinal, so reordering the
     * constants leaves getValue unchanged.
     */
    private final int _value;

    private CaptureMode(int value)
    {
        _value = value;
    }

    @Override
    public SettingKey getKey()
    {
        return SettingKey.CAPTURE_MODE;
    }

    @Override
    public QueryStringKey getQueryStringKey()
    {
        return QueryStringKey.CAPTURE_MODE;
    }

    @Override
    public String getErrorValidMessage(String param)
    {
        String mess = "Invalid " + param + " for ";
        mess += getQueryStringKey() + "=[";
        // Loops in declaration order, giving "Invalid value for
        // capturemode=[[Stopped][Single][Continuous]]" for param "value".
        for (CaptureMode mode : CaptureMode.values())
        {
            mess += "[" + mode.toString() + "]";
        }
        mess += "]";

        return mess;
    }

    public int getValue()
    {
        return _value;
    }

    /**
     * Matches the display names without regard to case, so "continuous" gives CONTINUOUS.
     * Unmatched text returns null, and a null str throws NullPointerException.
     */
    public static CaptureMode convert(String str)
    {
        CaptureMode captureMode = null;

        if (str.equalsIgnoreCase(STOPPED.toString()))
        {
            captureMode = STOPPED;
        }
        else if (str.equalsIgnoreCase(SINGLE.toString()))
        {
            captureMode = SINGLE;
        }
        else if (str.equalsIgnoreCase(CONTINUOUS.toString()))
        {
            captureMode = CONTINUOUS;
        }

        return captureMode;
    }

    @Override
    public String toDebugString()
    {
        // super.toString() is Enum's version, so this prints the constant name such as CONTINUOUS,
        // not the overridden "Continuous".
        return getKey().toString() + " = " + super.toString();
    }
}
