package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.MaxCenterFrequency;
import com.pellevex.decimator.model.settings.MaxDecimatorSpan;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.MinCenterFrequency;
import com.pellevex.decimator.model.settings.MinSpan;

/**
 * Contains the Decimator limits for parameters.
 * This object is immutable.
 */
public class DecimatorLimits
{
	/** The decimator maximum center frequency limit. */
	private final MaxCenterFrequency _maxCenterFreq;

	/** The decimator maximum span limit for time plot. */
	private final MaxDecimatorSpan _maxDecimatorSpan;

	/** The decimator maximum span limit for sweep plot. */
	private final MaxSpan _maxSpan;

	/** The minimum decimator center frequency limit. */
	private final MinCenterFrequency _minCenterFreq;

	/** The decimator minimum span limit for swept plot. */
	private final MinSpan _minSpan;

// --------------------------- CONSTRUCTOR METHODS ---------------------------
	/**
	 * Creates the limits.
	 *
	 * @param minSpan The decimator minimum span limit for swept plot.
	 * @param maxDecimatorSpan The decimator maximum span limit for time plot.
	 * @param maxSpan The decimator maximum span limit for sweep plot.
	 * @param minCenterFreq The minimum decimator center frequency limit.
	 * @param maxCenterFreq The decimator maximum center frequency limit.
	 */
	public DecimatorLimits(final MinSpan minSpan, final MaxDecimatorSpan maxDecimatorSpan, final MaxSpan maxSpan,
	                final MinCenterFrequency minCenterFreq, final MaxCenterFrequency maxCenterFreq)
	{
		_minSpan = minSpan;
		_maxDecimatorSpan = maxDecimatorSpan;
		_maxSpan = maxSpan;
		_minCenterFreq = minCenterFreq;
		_maxCenterFreq = maxCenterFreq;
	}

// --------------------- INTERFACE Object ---------------------

	@Override
	public boolean equals(final Object obj)
	{
		// Value equality across all five limits, with matching nulls treated as equal.
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Exact class match, keeping equals symmetric for any subclass.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final DecimatorLimits other = (DecimatorLimits)obj;
		if (_maxCenterFreq == null)
		{
			if (other._maxCenterFreq != null)
			{
				return false;
			}
		}
		else if (!_maxCenterFreq.equals(other._maxCenterFreq))
		{
			return false;
		}
		if (_maxDecimatorSpan == null)
		{
			if (other._maxDecimatorSpan != null)
			{
				return false;
			}
		}
		else if (!_maxDecimatorSpan.equals(other._maxDecimatorSpan))
		{
			return false;
		}
		if (_maxSpan == null)
		{
			if (other._maxSpan != null)
			{
				return false;
			}
		}
		else if (!_maxSpan.equals(other._maxSpan))
		{
			return false;
		}
		if (_minCenterFreq == null)
		{
			if (other._minCenterFreq != null)
			{
				return false;
			}
		}
		else if (!_minCenterFreq.equals(other._minCenterFreq))
		{
			return false;
		}
		if (_minSpan == null)
		{
			if (other._minSpan != null)
			{
				return false;
			}
		}
		else if (!_minSpan.equals(other._minSpan))
		{
			return false;
		}
		return true;
	}

// ------------------------- GETTERS/SETTER METHODS --------------------------

	public MaxCenterFrequency getMaxCenterFreq()
	{
		return _maxCenterFreq;
	}

	public MaxDecimatorSpan getMaxDecimatorSpan()
	{
		return _maxDecimatorSpan;
	}

	public MaxSpan getMaxSpan()
	{
		return _maxSpan;
	}

	public MinCenterFrequency getMinCenterFreq()
	{
		return _minCenterFreq;
	}

	public MinSpan getMinSpan()
	{
		return _minSpan;
	}

// -------------------------- OTHER METHODS --------------------------

	@Override
	public int hashCode()
	{
		// Hashes the same five fields that equals uses, in a fixed order; reordering changes the
		// hash values but not correctness.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_maxCenterFreq == null) ? 0 : _maxCenterFreq.hashCode());
		result = prime * result + ((_maxDecimatorSpan == null) ? 0 : _maxDecimatorSpan.hashCode());
		result = prime * result + ((_maxSpan == null) ? 0 : _maxSpan.hashCode());
		result = prime * result + ((_minCenterFreq == null) ? 0 : _minCenterFreq.hashCode());
		result = prime * result + ((_minSpan == null) ? 0 : _minSpan.hashCode());
		return result;
	}
}
