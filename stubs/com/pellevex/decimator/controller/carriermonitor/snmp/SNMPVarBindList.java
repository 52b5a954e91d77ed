/*
 * Small replacement of the outside SNMP library's SNMPVarBindList (no registry serves that
 * library), with only what SnmpNotifier uses: the var binds of a trap, in the order added.
 */
package com.pellevex.decimator.controller.carriermonitor.snmp;

import java.util.ArrayList;

class SNMPVarBindList {

    final ArrayList<SNMPVariablePair> _varBinds = new ArrayList<SNMPVariablePair>();

    void addSNMPObject(SNMPVariablePair varBind) {
        _varBinds.add(varBind);
    }

    @Override
    public String toString() {
        return _varBinds.toString();
    }
}
