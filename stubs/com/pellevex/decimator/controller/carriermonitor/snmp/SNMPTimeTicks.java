/*
 * Small replacement of the outside SNMP library's SNMPTimeTicks (no registry serves that
 * library), with only what SnmpNotifier uses: hundredths of a second, handed on to org.snmp4j's
 * TimeTicks.
 */
package com.pellevex.decimator.controller.carriermonitor.snmp;

import org.snmp4j.smi.TimeTicks;

class SNMPTimeTicks extends TimeTicks {

    private static final long serialVersionUID = 1L;

    /**
     * TimeTicks are 32 bits, so the value is kept modulo 2^32; SnmpNotifier passes the wall clock
     * in hundredths of a second, which is wider than that.
     */
    SNMPTimeTicks(long hundredths) {
        super(hundredths & 0xFFFFFFFFL);
    }
}
