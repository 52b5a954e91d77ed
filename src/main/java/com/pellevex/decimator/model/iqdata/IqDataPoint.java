package com.pellevex.decimator.model.iqdata;

import com.pellevex.decimator.model.types.ToDebugString;

public class IqDataPoint implements Comparable<IqDataPoint>, ToDebugString {

	private final float _i;
	private final float _q;

    //constructor
    public IqDataPoint(IqDataPoint iqDataPoint) {
        // Copies the other point's values; a null argument throws NullPointerException.
        this(iqDataPoint.getI(), iqDataPoint.getQ());
    }

	//constructor
	public IqDataPoint(float i, float q) {
		_i = i;
		_q = q;
	}

	@Override
	public int compareTo(IqDataPoint other) {

		int result;
		if (_i == other.getI() && _q == other.getQ()) {
			result = 0;
		}
		else if (_i < other.getI()) {
			result = -1;
		}
		else if (_i > other.getI()) {
			result = 1;
		}
		else {
			result = 0;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IqDataPoint other = (IqDataPoint) obj;
		// Uses float ==, so 0.0 equals -0.0, while a NaN component never equals anything but the
		// same object.
		if (_i == other.getI()
				&& _q == other.getQ())
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		// 0.0 and -0.0 are equal under equals, so both hash as 0.0.
		int result = Float.floatToIntBits(_i == 0.0f ? 0.0f : _i);
		result = 31 * result + Float.floatToIntBits(_q == 0.0f ? 0.0f : _q);
		return result;
	}

	public float getI() {
		return _i;
	}

	public float getQ() {
		return _q;
	}

	@Override
	public String toDebugString() {
		// Bracketed form used by IqData.toDebugString; toString gives the same values without
		// brackets.
		return "[" + _i + ", " + _q + "]";
	}

    @Override
    public String toString() {
        return _i + ", " + _q;
    }
}
