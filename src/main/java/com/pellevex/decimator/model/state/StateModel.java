/*
 * Keeps two maps keyed by a state number, one holding Settings and one holding a name; callers
 * fill them with save and saveName and read them back with getSettings, apply and getStateName.
 */
package com.pellevex.decimator.model.state;

import com.pellevex.decimator.model.settings.Settings;

import java.util.HashMap;

public class StateModel {
	
	private HashMap<Integer, Settings> _settingsMap = new HashMap<Integer, Settings>();
	private HashMap<Integer, String> _stateNames = new HashMap<Integer, String>();
	
	public StateModel() {
		clear();
	}
	
	public Settings getSettings( int state ) {
		Settings ret = null;
		Integer key = new Integer(state);
		ret = _settingsMap.get(key);
		return ret;
	}
	
	public String getStateName( int state ) {
		String ret = null;
		Integer key = new Integer(state);
		ret = _stateNames.get(key);
		return ret;
	}
	
	/**
	 * Stores null rather than removing the key, so lookups return null just as for a number never
	 * saved.
	 */
	public void clear(int state) {	
		Integer key = new Integer(state);
		_settingsMap.put(key, null);
		_stateNames.put(key, null);
	}
		
	/**
	 * Leaves any name saved for this number untouched.
	 */
	public void save(int state, Settings settings) {
		Integer key = new Integer(state);
		_settingsMap.put(key, settings);
	}
	
	public void saveName(int state, String name) {
		Integer key = new Integer(state);
		_stateNames.put(key, name);
	}
	
	public Settings apply(int state) {
		Integer key = new Integer(state);
		return _settingsMap.get(key);
	}
		
	public void clear() {
		_settingsMap.clear();	
		_stateNames.clear();
	}
	
}
