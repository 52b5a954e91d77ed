/*
 * Small replacement of the outside SNMP library's SNMPInteger (no registry serves that library),
 * with only what SnmpNotifier uses: an integer value, handed on to org.snmp4j's Integer32.
 */
package com.pellevex.decimator.controller.carriermonitor.snmp;

import org.snmp4j.smi.Integer32;

class SNMPInteger extends Integer32 {

    private static final long serialVersionUID = 1L;

    SNMPInteger(int value) {
        super(value);
    }
}
