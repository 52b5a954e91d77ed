/*
 * Small replacement of the outside SNMP library's SNMPVariablePair (no registry serves that
 * library), with only what SnmpNotifier uses: one var bind, handed on to org.snmp4j's
 * VariableBinding.
 */
package com.pellevex.decimator.controller.carriermonitor.snmp;

import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

class SNMPVariablePair extends VariableBinding {

    private static final long serialVersionUID = 1L;

    SNMPVariablePair(SNMPObjectIdentifier oid, Variable value) {
        super(oid, value);
    }
}
