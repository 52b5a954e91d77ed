package com.pellevex.decimator.model.carriermonitor.measurement;

/**
 * This is a enumeration data type for the different SNMP notification types.
 * See other components of the model for additional details.
 */
public enum SnmpNotificationType
{
    NONE(0)
    {
        @Override
        public String toString()
        {
            return "None";
        }
    },

    ALWAYS(1)
    {
        @Override
        public String toString()
        {
            return "Always";
        }
    };

    private final int _value;

    /**
     * Integer value is kept apart from ordinal, so reordering constants keeps getValue() results
     * stable.
     */
    private SnmpNotificationType(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }

    /**
     * Matches the display text ignoring case; unmatched text returns null and a null argument
     * throws.
     */
    public static SnmpNotificationType convert(String s)
    {
        SnmpNotificationType result = null;
        if (s.equalsIgnoreCase(NONE.toString()))
        {
            result = NONE;
        }
        else if (s.equalsIgnoreCase(ALWAYS.toString()))
        {
            result = ALWAYS;
        }
        return result;
    }
}
