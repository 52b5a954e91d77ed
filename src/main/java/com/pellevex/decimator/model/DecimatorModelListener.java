/*
 * Callbacks a model sends its observers: connection state, received settings, trace changes and
 * acquisition progress, errors and timeouts, lock ownership, and licensed features.
 */
package com.pellevex.decimator.model;

import com.pellevex.decimator.model.settings.Setting;

import java.util.List;

public interface DecimatorModelListener
{
	public void connected();
	public void connectionLost(String msg);

	public void settingsRxd(List<Setting> settings);

	public void traceChanged();
	
	public void rxError(String msg);
	
	public void traceAcquisitionTimedOut();
	
	public void traceBeingAcquired(long packetsRxd);
	
	public void locked(String user);
	public void unlocked();

	public void licensedFeaturesRxd();
}
