/*
 * Holds three decimator settings (spectral inversion, auto-attenuation and reference select) in
 * final fields that are set once in the constructor, and gives value equality over them. equals
 * and hashCode cover the same three fields and treat null the same way, so equal configurations
 * also hash alike when used as map or set keys. Any field added later must go into both methods.
 */
package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.AutoAttenuation;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.SpectralInversion;

/**
 * Contains the configuration settings and capabilities of the decimator.
 * This object is immutable.
 */
public class DecimatorConfiguration
{
	/** The auto-attenuation setting. */
	private final AutoAttenuation _autoAttenuation;

	/** The reference select (Internal/External) setting. */
	private final ReferenceSelect _referenceSelect;

	/** The spectral inversion setting. */
	private final SpectralInversion _spectralInversion;

// --------------------------- CONSTRUCTOR METHODS ---------------------------
	/**
	 * Creates the configuration.
	 *
	 * @param spectralInversion The spectral inversion setting.
	 * @param autoAttenuation The auto-attenuation setting.
	 * @param referenceSelect The reference select (Internal/External) setting.
	 */
	public DecimatorConfiguration(final SpectralInversion spectralInversion, final AutoAttenuation autoAttenuation,
	                       final ReferenceSelect referenceSelect)
	{
		// Arguments are stored as given, nulls included; equals and hashCode both cope with a null
		// in any field.
		_spectralInversion = spectralInversion;
		_autoAttenuation = autoAttenuation;
		_referenceSelect = referenceSelect;
	}

// --------------------- INTERFACE Object ---------------------

	@Override
	public boolean equals(final Object obj)
		{
			if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// base instance, which keeps equals symmetric.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final DecimatorConfiguration other = (DecimatorConfiguration)obj;
		// Each field check treats two nulls as equal and null against non-null as different;
		// otherwise it defers to the field type's own equals.
		if (_autoAttenuation == null)
		{
			if (other._autoAttenuation != null)
			{
				return false;
			}
		}
		else if (!_autoAttenuation.equals(other._autoAttenuation))
		{
			return false;
		}
		if (_referenceSelect == null)
		{
			if (other._referenceSelect != null)
			{
				return false;
			}
		}
		else if (!_referenceSelect.equals(other._referenceSelect))
		{
			return false;
		}
		if (_spectralInversion == null)
		{
			if (other._spectralInversion != null)
			{
				return false;
			}
		}
		else if (!_spectralInversion.equals(other._spectralInversion))
		{
			return false;
		}
		return true;
	}

// ------------------------- GETTERS/SETTER METHODS --------------------------
	public AutoAttenuation getAutoAttenuation()
	{
		return _autoAttenuation;
	}

	public ReferenceSelect getReferenceSelect()
	{
		return _referenceSelect;
	}

	public SpectralInversion getSpectralInversion()
	{
		return _spectralInversion;
	}

// -------------------------- OTHER METHODS --------------------------

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hash is 31*(31*(31*1+a)+r)+s over the field hashes. For example, a=1, r=2, s=3 gives 32,
		// then 994, then 30817. A null field adds 0.
		result = prime * result + ((_autoAttenuation == null) ? 0 : _autoAttenuation.hashCode());
		result = prime * result + ((_referenceSelect == null) ? 0 : _referenceSelect.hashCode());
		result = prime * result + ((_spectralInversion == null) ? 0 : _spectralInversion.hashCode());
		return result;
	}
}
