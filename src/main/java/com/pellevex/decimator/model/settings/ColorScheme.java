/*
 * Two display colour schemes. Each constant supplies its own background, foreground and
 * display-panel colours through overridden methods, and also has a display name and a fixed
 * integer value. convert parses a scheme back from its display name.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;

import java.awt.Color;

public enum ColorScheme implements Setting, QueryString
{
    NORMAL(0)
    {
        @Override
        public Color getBackgroundColor()
        {
            // Every call builds a new Color, so compare results with equals rather than ==.
            return new Color(0, 0, 0);
        }

        @Override
        public Color getForegroundColor()
        {
            return new Color(0, 255, 0);
        }
        
        @Override
        public Color getDisplayPanelColor()
        {
            // The fourth argument is the alpha channel, which makes the panel colour partly
            // transparent.
            return new Color(255, 255, 255, 150);
        }

        @Override
        public String toString()
        {
            return "Normal";
        }
    },

    PRINT(1)
    {
        @Override
        public Color getBackgroundColor()
        {
            return new Color(255, 255, 255);
        }

        @Override
        public Color getForegroundColor()
        {
            return new Color(0, 0, 0);
        }

        @Override
        public Color getDisplayPanelColor()
        {
            return new Color(0, 0, 0, 50);
        }

        @Override
        public String toString()
        {
            return "Print";
        }
    };

    /**
     * Set per constant to 0 and 1 and returned by getValue independently of the ordinal.
     */
    private final int _value;

    private ColorScheme(int value)
    {
        _value = value;
    }

    @Override
    public SettingKey getKey()
    {
        return SettingKey.COLOR_SCHEME;
    }

    @Override
    public QueryStringKey getQueryStringKey()
    {
        return QueryStringKey.COLOR_SCHEME;
    }

    @Override
    public String getErrorValidMessage(String param)
    {
        String mess = "Invalid " + param + " for ";
        mess += getQueryStringKey() + "=[";
        // For param "value" this gives "Invalid value for colorscheme=[[Normal][Print]]".
        for (ColorScheme scheme : ColorScheme.values())
        {
            mess += "[" + scheme.toString() + "]";
        }
        mess += "]";

        return mess;
    }

    /**
     * Chooses by comparing _value with NORMAL's value; any other value takes the PRINT branch.
     */
    public Color getBackgroundColor()
    {
        Color color;
        if (_value == NORMAL.getValue())
        {
            color = NORMAL.getBackgroundColor();
        }
        else
        {
            color = PRINT.getBackgroundColor();
        }

        return color;
    }

    public Color getForegroundColor()
    {
        Color color;
        if (_value == NORMAL.getValue())
        {
            color = NORMAL.getForegroundColor();
        }
        else
        {
            color = PRINT.getForegroundColor();
        }

        return color;
    }
    
    public Color getDisplayPanelColor()
    {
        Color color;
        if (_value == NORMAL.getValue())
        {
            color = NORMAL.getDisplayPanelColor();
        }
        else
        {
            color = PRINT.getDisplayPanelColor();
        }

        return color;
    }

    public int getValue()
    {
        return _value;
    }

    @Override
    public String toDebugString()
    {
        // Uses Enum's toString, so the text shows NORMAL or PRINT rather than "Normal" or "Print".
        return getKey().toString() + " = " + super.toString();
    }

    /**
     * Matches the display names without regard to case, so "print" gives PRINT. Anything else
     * returns null, and a null str throws NullPointerException.
     */
    public static ColorScheme convert(String str)
    {
        ColorScheme scheme = null;

        if (str.equalsIgnoreCase(NORMAL.toString()))
        {
            scheme = NORMAL;
        }
        else if (str.equalsIgnoreCase(PRINT.toString()))
        {
            scheme = PRINT;
        }

        return scheme;
    }
}
