/*
 * Describes an attenuation range as low, step and high values, defaulting to 0, 5 and 35. It has
 * value equality, so two ranges with the same three numbers compare and hash alike.
 */
package com.pellevex.decimator.model.settings;

public class AttenuationRange implements Setting
{
    private static final int MIN_ATTENUATION = 0;
    private static final int MAX_ATTENUATION = 35;
    private static final int STEP_SIZE = 5;

    private double _low = MIN_ATTENUATION;
    private double _step = STEP_SIZE;
    private double _high = MAX_ATTENUATION;

    public AttenuationRange()
    {
    }

    /**
     * Stores the three numbers as given, with no check that low is below high or that step is
     * positive.
     */
    public AttenuationRange(double low, double step, double high)
    {
        _low = low;
        _step = step;
        _high = high;
    }

    public AttenuationRange(AttenuationRange attenuationRange)
    {
        this(attenuationRange.getLow(), attenuationRange.getStep(), attenuationRange.getHigh());
    }

    public double getLow()
    {
        return _low;
    }

    public double getStep()
    {
        return _step;
    }

    public double getHigh()
    {
        return _high;
    }

    @Override
    public SettingKey getKey()
    {
        return SettingKey.ATTENUATION_RANGE;
    }

    @Override
    public String toDebugString()
    {
        return getKey().toString() + " = " + _low + ", " + _step + ", " + _high;
    }

    /**
     * The defaults print as "0.0, 5.0, 35.0" because the fields are doubles.
     */
    @Override
    public String toString()
    {
        return _low + ", " + _step + ", " + _high;
    }

    /**
     * Folds each field's 64-bit pattern into 32 bits by XORing its two halves, then mixes the
     * fields with 31 in the order high, low, step, matching the comparisons in equals.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(_high);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(_low);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(_step);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        AttenuationRange other = (AttenuationRange) obj;
        // Comparing bit patterns instead of using == makes NaN equal to NaN and keeps 0.0 and -0.0
        // distinct, so equals agrees with hashCode.
        if (Double.doubleToLongBits(_high) != Double.doubleToLongBits(other._high)) return false;
        if (Double.doubleToLongBits(_low) != Double.doubleToLongBits(other._low)) return false;
        if (Double.doubleToLongBits(_step) != Double.doubleToLongBits(other._step)) return false;
        return true;
    }
}
