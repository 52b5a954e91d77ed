package com.pellevex.decimator.controller.transaction;

/**
 * Transaction priority values used to influence the order in which
 * transactions get executed. The higher the priority, the sooner the
 * transaction will be executed (prior to all lower priority
 * transactions).
 */
public enum Priority
{
    /**
     * Getting the status of the Decimator and checking and recovering if it's in an error state
     */
    CRITICAL_RESETS_RECOVERS(0)
    {
        @Override
        public String toString() { return "Critical: Resets/Recovers"; }
    },

    /** The setting or changing of states */
    HIGH_SETS(1)
    {
        @Override
        public String toString() { return "High: Sets"; }
    },

    /** Getting of states */
    NORMAL_GETS(2)
    {
        @Override
        public String toString() { return "Normal: Gets"; }
    },

    /** The starting of a sweep */
    MILD_START_SWEEP(3)
    {
        @Override
        public String toString() { return "Mild: Start Sweep"; }
    },

    /** Getting of measurement data */
    LOW_MEASUREMENTS(4)
    {
        @Override
        public String toString() { return "Low: Measurements"; }
    },

    /** Just checking the status of a live connection. This is happening when there are no commands for the user */
    IDLE_STATUS_PINGS(5)
    {
        @Override
        public String toString() { return "Idle: Status/Pings"; }
    };

    private final int _value;

    /**
     * Lower values mean higher priority: 0 is the most urgent and 5 the least.
     */
    private Priority(int value)
    {
        _value = value;
    }

    /**
     * Use this to get the integer value of each enum
     *
     * @return The value of this enum
     */
    public int getValue()
    {
        return _value;
    }
}
