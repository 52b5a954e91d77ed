package com.pellevex.decimator.model.carriermonitor.measurement;

/**
 * This is a enumeration data type for the different email notification types.
 * See other components of the model for additional details.
 */
public enum EmailNotificationType
{
    NONE(0)
    {
        @Override
        public String toString()
        {
            return "None";
        }
    },

    ON_STATE_CHANGE(1)
    {
        @Override
        public String toString()
        {
            return "On State Change";
        }
    };

    private final int _value;

    /**
     * The int value is separate from ordinal, so reordering constants does not change getValue().
     */
    private EmailNotificationType(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }

    /**
     * Matches the display text case-insensitively, so "none" or "ON STATE CHANGE" both parse; any
     * other text returns null, and a null argument throws.
     */
    public static EmailNotificationType convert(String s)
    {
        EmailNotificationType result = null;
        if (s.equalsIgnoreCase(NONE.toString()))
        {
            result = NONE;
        }
        else if (s.equalsIgnoreCase(ON_STATE_CHANGE.toString()))
        {
            result = ON_STATE_CHANGE;
        }
        return result;
    }
}
