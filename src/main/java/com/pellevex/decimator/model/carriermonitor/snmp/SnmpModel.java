/*
 * Holds the SNMP settings: a master on/off flag and one TrapDestinations collection, with a
 * clear() that puts back the disabled, empty state.
 */
package com.pellevex.decimator.model.carriermonitor.snmp;

public class SnmpModel  {

    // data
    private boolean _masterSwitchEnabled = false;
    private TrapDestinations _trapDestinations = new TrapDestinations();

    public SnmpModel(boolean masterSwitchEnabled, TrapDestinations trapDestinations) {
        _masterSwitchEnabled = masterSwitchEnabled;
        _trapDestinations = trapDestinations;
    }

    // getters
    public boolean isMasterSwitchEnabled() {
        return _masterSwitchEnabled;
    }
    /**
     * Returns the live collection, not a copy, so adding through it changes this model.
     */
    public TrapDestinations getTrapDestinations() {
        return _trapDestinations;
    }


    // setters
    public void setMasterSwitchEnabled(boolean masterSwitchEnabled) {
        _masterSwitchEnabled = masterSwitchEnabled;
    }
    public void setTrapDestinations(TrapDestinations trapDestinations) {
        _trapDestinations = trapDestinations;
    }


    public void clear() {
        setMasterSwitchEnabled(false);
        // A new collection replaces the old one instead of emptying it, so code still holding the
        // previous collection keeps its entries.
        setTrapDestinations(new TrapDestinations());
    }
}
