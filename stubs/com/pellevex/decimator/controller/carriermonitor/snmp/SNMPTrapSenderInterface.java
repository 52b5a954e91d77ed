/*
 * Small replacement of the outside SNMP library's SNMPTrapSenderInterface (no registry serves that
 * library), with only what SnmpNotifier uses: sends SNMPv2c traps through org.snmp4j over UDP.
 */
package com.pellevex.decimator.controller.carriermonitor.snmp;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

class SNMPTrapSenderInterface {

    private final int _remotePort;
    private final Snmp _snmp;

    /**
     * @param remotePort the destination's trap port
     */
    SNMPTrapSenderInterface(int remotePort) throws IOException {
        _remotePort = remotePort;
        _snmp = new Snmp(new DefaultUdpTransportMapping());
    }

    void sendTrap(InetAddress hostAddress, String community, SNMPv2TrapPDU pdu) throws IOException {
        CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(new UdpAddress(hostAddress, _remotePort), new OctetString(community));
        target.setVersion(SnmpConstants.version2c);
        _snmp.send(pdu, target);
    }

    void close() {
        try {
            _snmp.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
