/*
 * Small replacement of the outside SNMP library's SNMPOctetString (no registry serves that
 * library), with only what SnmpNotifier uses: a string value, handed on to org.snmp4j's
 * OctetString.
 */
package com.pellevex.decimator.controller.carriermonitor.snmp;

import org.snmp4j.smi.OctetString;

class SNMPOctetString extends OctetString {

    private static final long serialVersionUID = 1L;

    SNMPOctetString(String s) {
        super(s);
    }
}
