/*
 * Holds the outcome of validating the carrier bandwidth override inputs, with getters only:
 * whether they passed, whether span override was asked for, the bandwidth to apply (null unless a
 * number was entered with the box ticked), and the user message, empty when no check failed.
 */
package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.model.types.Frequency;

public class OverrideCarrierBandwidthData
{
	private boolean _valid;
	private boolean _overrideSpan;
	private Frequency _carrierBandwidth;
	private String _msg;
	
	public OverrideCarrierBandwidthData(
			boolean valid,
			boolean overrideSpan,
			Frequency carrierBandwidth,
			String msg)
	{
		_valid = valid;
		_overrideSpan = overrideSpan;
		_carrierBandwidth = carrierBandwidth;
		_msg = msg;
	}
	
	public boolean isValid()
	{
		return _valid;
	}
	
	public boolean isOverrideSpan()
	{
		return _overrideSpan;
	}
	
	public Frequency getCarrierBandwidth()
	{
		return _carrierBandwidth;
	}
	
	public String getMsg()
	{
		return _msg;
	}
}
