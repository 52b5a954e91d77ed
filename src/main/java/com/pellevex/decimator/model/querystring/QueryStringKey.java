/*
 * Names each query-string parameter the settings understand, and each constant's toString yields
 * the exact token used in queries and error messages. The token often differs from the constant
 * name, so Enum.name() and valueOf cannot stand in for it: valueOf("yref") throws because the
 * constant is REF_LEVEL. Settings classes return one of these from getQueryStringKey and
 * concatenate it into their getErrorValidMessage text, which calls toString implicitly.
 */
package com.pellevex.decimator.model.querystring;

/**
 * Every constant overrides toString with its own body, so a new constant needs its token written
 * out explicitly; without an override it would fall back to the upper-case constant name.
 */
public enum QueryStringKey
{
    /**
     * CenterFrequency returns this constant, so the centre-frequency setting travels under the
     * plain token "frequency".
     */
    FREQUENCY
    {
        @Override
        public String toString()
        {
            return "frequency";
        }
    },

    SPAN
    {
        @Override
        public String toString()
        {
            return "span";
        }
    },

    RATIO
    {
        @Override
        public String toString()
        {
            return "ratio";
        }
    },

    /**
     * Unlike the other tokens this one is upper case, so a case-sensitive comparison against "rbw"
     * would not match it.
     */
    RBW
    {
        @Override
        public String toString()
        {
            return "RBW";
        }
    },

    RBW_MODE
    {
        @Override
        public String toString()
        {
            return "rbwmode";
        }
    },

    FFT_WINDOW
    {
        @Override
        public String toString()
        {
            return "fftwindow";
        }
    },

    FFT_OVERLAP
    {
        @Override
        public String toString()
        {
            return "fftoverlap";
        }
    },

    AVERAGES
    {
        @Override
        public String toString()
        {
            return "averages";
        }
    },

    FFT_LENGTH
    {
        @Override
        public String toString()
        {
            return "fftlength";
        }
    },

    DETECTOR_MODE
    {
        @Override
        public String toString()
        {
            return "detector";
        }
    },

    SPECTRAL_INVERSION
    {
        @Override
        public String toString()
        {
            return "spectralinversion";
        }
    },

    EXTERNAL_REFERENCE
    {
        @Override
        public String toString()
        {
            return "externalreference";
        }
    },

    /**
     * AutoAttenuation reports this key, so its error text reads autoattenuation=[[true][false]].
     */
    AUTO_ATTENUATION
    {
        @Override
        public String toString()
        {
            return "autoattenuation";
        }
    },

    ATTENUATION
    {
        @Override
        public String toString()
        {
            return "attenuation";
        }
    },

    SWITCH_PORT
    {
        @Override
        public String toString()
        {
            return "switchport";
        }
    },

    OPTIMIZATION
    {
        @Override
        public String toString()
        {
            return "optimization";
        }
    },

    CAPTURE_MODE
    {
        @Override
        public String toString()
        {
            return "capturemode";
        }
    },

    REFERENCE_SELECT
    {
        @Override
        public String toString()
        {
            return "referenceselect";
        }
    },

    /**
     * CardId returns this key, and its error message shows the expected value as an IP address.
     */
    CARD_ID
    {
        @Override
        public String toString()
        {
            return "cardid";
        }
    },

    PORT
    {
        @Override
        public String toString()
        {
            return "port";
        }
    },

    AUTO_YAXIS
    {
        @Override
        public String toString()
        {
            return "autoyaxis";
        }
    },

    /**
     * The token "yref" shares no word with the constant name, so when tracing query text back
     * here, search for the token rather than the constant.
     */
    REF_LEVEL
    {
        @Override
        public String toString()
        {
            return "yref";
        }
    },

    DB_PER_DIV
    {
        @Override
        public String toString()
        {
            return "dbdiv";
        }
    },

    /**
     * The token drops the MODE suffix and reads "hold"; DETECTOR_MODE does the same with
     * "detector".
     */
    HOLD_MODE
    {
        @Override
        public String toString()
        {
            return "hold";
        }
    },

    COLOR_SCHEME
    {
        @Override
        public String toString()
        {
            return "colorscheme";
        }
    },

    CROSS_POL_MODE
    {
        @Override
        public String toString()
        {
            return "crosspolmode";
        }
    },

    CROSS_POL_SWITCH_PORT
    {
        @Override
        public String toString()
        {
            return "crosspolswitchport";
        }
    },

    CONNECTION_TIMEOUT
    {
        @Override
        public String toString()
        {
            return "connectiontimeout";
        }
    },

    VBW_MODE
    {
        @Override
        public String toString()
        {
            return "vbwmode";
        }
    },

    VBW
    {
        @Override
        public String toString()
        {
            return "vbw";
        }
    },

    OVERVIEW_MODE
    {
        @Override
        public String toString()
        {
            return "overviewmode";
        }
    },

    CROSS_POL_PEAK_MARKER_MODE
    {
        @Override
        public String toString()
        {
            return "crosspolpeakmarkermode";
        }
    },

    SESSION_NAME
    {
        @Override
        public String toString()
        {
            return "sessionname";
        }
    },

    VIRTUAL_KEYBOARD_MODE
    {
        @Override
        public String toString()
        {
            return "virtualkeyboardmode";
        }
    },

    POINTS_PER_BLOCK
    {
        @Override
        public String toString()
        {
            return "pointsperblock";
        }
    }
}
