/*
 * Keeps trap destinations in a HashMap keyed by each destination's toString() text, so add, remove
 * and the existence check all match on address, port and community together.
 */
package com.pellevex.decimator.model.carriermonitor.snmp;

import java.util.ArrayList;
import java.util.HashMap;

public class TrapDestinations {

    // data
    private HashMap<String, TrapDestination> _trapDestinations = new HashMap<String, TrapDestination>();


    public boolean recipientExists(TrapDestination trapDestination) {
        return _trapDestinations.containsKey(trapDestination.toString());
    }

    public void add(TrapDestination trapDestination) {
        // Adding an entry whose three values match an existing one replaces that entry rather than
        // adding a duplicate.
        _trapDestinations.put(trapDestination.toString(), trapDestination);
    }

    public void remove(TrapDestination trapDestination) {
        _trapDestinations.remove(trapDestination.toString());
    }

    /**
     * Expects the key in toString() form; a null argument throws NullPointerException.
     */
    public TrapDestination get(String trapDestinationString) {
        return _trapDestinations.get(trapDestinationString.toString());
    }

    /**
     * Returns fresh copies in HashMap iteration order, which need not be the order they were
     * added; changing the list or its items leaves this collection untouched.
     */
    public ArrayList<TrapDestination> getTrapDestinations() {
        ArrayList<TrapDestination> trapDestinationList = new ArrayList<TrapDestination>();

        for (TrapDestination originalTrapDestination : _trapDestinations.values()) {
            trapDestinationList.add(new TrapDestination(originalTrapDestination.getIpAddress(), originalTrapDestination.getPort(), originalTrapDestination.getCommunity()));
        }

        return trapDestinationList;
    }
}
