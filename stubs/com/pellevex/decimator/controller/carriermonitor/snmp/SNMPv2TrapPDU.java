/*
 * Small replacement of the outside SNMP library's SNMPv2TrapPDU (no registry serves that
 * library), with only what SnmpNotifier uses: an SNMPv2 trap, built as org.snmp4j's PDU with
 * sysUpTime and snmpTrapOID first and then the var binds.
 */
package com.pellevex.decimator.controller.carriermonitor.snmp;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.VariableBinding;

class SNMPv2TrapPDU extends PDU {

    private static final long serialVersionUID = 1L;

    private final SNMPObjectIdentifier _trapOID;
    private final SNMPVarBindList _varBindList;

    SNMPv2TrapPDU(SNMPTimeTicks sysUpTime, SNMPObjectIdentifier trapOID, SNMPVarBindList varBindList) {
        _trapOID = trapOID;
        _varBindList = varBindList;
        setType(PDU.TRAP);
        add(new VariableBinding(SnmpConstants.sysUpTime, sysUpTime));
        add(new VariableBinding(SnmpConstants.snmpTrapOID, trapOID));
        addAll(varBindList._varBinds);
    }

    SNMPObjectIdentifier getSNMPTrapOID() {
        return _trapOID;
    }

    SNMPVarBindList getVarBindList() {
        return _varBindList;
    }
}
