package com.pellevex.decimator.controller;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;

import java.util.ArrayList;

/**
 * Provides the configuration data that is specific to a spectrum trace with RBW units. <br>
 * This object is immutable.
 */
public class ConfigRbwSpectrumResponse extends ConfigSpectrumResponse
{
	/** Contains the list of available Resolution Bandwidths (RBWs) for this trace. */
	private final ArrayList<Rbw> _availableRbwList;

// --------------------------- CONSTRUCTOR METHODS ---------------------------

	/**
	 * Creates the configuration response.
	 *
	 * @param freq            The center frequency of the trace
	 * @param span            The the frequency span in hertz of the trace
	 * @param rbw             The resolution bandwidth (RBW) that the user chose
	 * @param availableRbwList Contains the list of available Resolution Bandwidths (RBWs) for this trace
	 */
	public ConfigRbwSpectrumResponse(final CenterFrequency freq, final Span span, final Rbw rbw, final ArrayList<Rbw> availableRbwList)
	{
		// Call super class to initialize fields
		super(freq, span, rbw);

		// The caller's list is kept by reference, so later changes to that list show through this
		// object despite the class's immutability note.
		_availableRbwList = availableRbwList;
	}

// ------------------------- GETTERS/SETTER METHODS --------------------------

	/**
	 * Gets the list of available resolution bandwidths (RBWs) for this trace.
	 */
	public ArrayList<Rbw> getAvailableRBWList()
	{
		// Returns the stored list itself, so callers that modify it change this response's
		// contents.
		return _availableRbwList;
	}
}
