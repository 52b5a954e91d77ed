/*
 * Lists the two application modes; each constant carries a fixed integer code read through
 * getValue() and overrides toString() to give a display name.
 */
package com.pellevex.decimator.util;

public enum AppType
{
    SPECTRUM_ANALYZER(0) {
        public String toString()
        {
            return "Spectrum Analyzer";
        }
    },
    CARRIER_MONITORING(1) {
        public String toString()
        {
            return "Carrier Monitoring";
        }
    };


    /**
     * The code handed to the constructor by each constant: 0 for the spectrum analyzer, 1 for
     * carrier monitoring.
     */
    private final int _value;


    /*
       ===================
         PRIVATE METHODS
       ===================
    */

    /**
      Constructs AppType instance.
    */
    private AppType(int val)
    {
        _value = val;
    }


    /*
       ===================
         PUBLIC METHODS
       ===================
    */

    public int getValue()
    {
        return _value;
    }
}
