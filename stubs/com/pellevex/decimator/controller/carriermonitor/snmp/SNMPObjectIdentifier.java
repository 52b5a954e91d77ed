/*
 * Small replacement of the outside SNMP library's SNMPObjectIdentifier (no registry serves that
 * library), with only what SnmpNotifier uses: an object identifier, handed on to org.snmp4j's OID.
 */
package com.pellevex.decimator.controller.carriermonitor.snmp;

import org.snmp4j.smi.OID;

class SNMPObjectIdentifier extends OID {

    private static final long serialVersionUID = 1L;

    /**
     * @param oid dotted form, with or without a leading dot
     */
    SNMPObjectIdentifier(String oid) {
        super(oid);
    }
}
