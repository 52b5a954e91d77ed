/*
 * Builds SNMPv2 traps that report carrier monitor measurements and sends them to every trap
 * destination in the SNMP model. notify checks the master switch and the measurement's
 * notification type. For each destination it then builds a binding list from the measurement name
 * plus the optional band power and presence-of-a-carrier results, and hands the send to the given
 * executor. sendTrap builds the same five-binding layout from a caller-supplied name, zero values
 * and UNKNOWN status, and sends it on the calling thread; the heartbeat and test methods only wrap
 * it. The only state is static: fixed OID strings and a shared logger.
 */
package com.pellevex.decimator.controller.carriermonitor.snmp;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.SnmpNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.bandpower.BandPowerAnalysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.presenceofacarrier.PresenceOfACarrierAnalysis;
import com.pellevex.decimator.model.carriermonitor.snmp.SnmpModel;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestination;
import com.pellevex.decimator.util.DecimatorLogger;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateless holder of static methods; every trap uses the same trap OID and is told apart only by
 * its bindings.
 */
public class SnmpNotifier {

    //Carrier Monitor
    private static final String TRAP_OID = ".1.3.6.1.4.1.9633.17.1.1.1.1";     //1.3.6.1.4.1.9633.17.1.1.1.1.x
    /**
     * Binding OIDs sit below TRAP_OID: .1 carries the name, .2.1 and .2.2 the band power value and
     * status, and .3.1 and .3.2 the presence-of-a-carrier value and status.
     */
    private static final String CARRIER_NAME_OID = TRAP_OID + ".1";
    private static final String BANDPOWER_OID = TRAP_OID + ".2";
    private static final String BANDPOWER_VALUE_OID = BANDPOWER_OID + ".1";
    private static final String BANDPOWER_PASS_FAIL_OID = BANDPOWER_OID + ".2";
    private static final String PRESENCE_OF_A_CARRIER_OID = TRAP_OID + ".3";
    private static final String PRESENCE_OF_A_CARRIER_VALUE_OID = PRESENCE_OF_A_CARRIER_OID + ".1";
    private static final String PRESENCE_OF_A_CARRIER_PASS_FAIL_OID = PRESENCE_OF_A_CARRIER_OID + ".2";

    /**
     * Static and protected so the anonymous send task below can log through SnmpNotifier._logger
     * from the executor thread.
     */
    protected static Logger _logger = DecimatorLogger.getLogger(SnmpNotifier.class.getName());

    /**
     * Send SNMP trap to all designated TrapListeners
     *
     * @param model metadata
     * @param es queue for sender
     */
    public static void notify(Measurement meas, DecimatorModel model, ExecutorService es) {
        // Nothing is sent unless the master switch is on and the measurement asks for ALWAYS; any
        // other notification type returns without doing work.
        final SnmpModel snmpModel = model.getCarrierMonitorModel().getSnmpModel();
        if (snmpModel.isMasterSwitchEnabled() && meas.getSnmpNotificationType().equals(SnmpNotificationType.ALWAYS)) {

            //The master switch is enabled and our measurement is set to always send SNMP
            for (TrapDestination td : snmpModel.getTrapDestinations().getTrapDestinations()) {
                // The try sits inside the loop, so a failure for one destination is logged and the
                // remaining destinations still get their trap.
                try {
                    //initalize all of our SNMP data
                    final int port = td.getPort();
                    // These locals and pdu are final because the anonymous Runnable captures them;
                    // the trap is built on the caller's thread and only the send runs on the
                    // executor.
                    final String community = td.getCommunity();
                    // getByName accepts a host name or a literal address; a failed lookup throws
                    // UnknownHostException into the catch below.
                    final InetAddress hostAddress = InetAddress.getByName(td.getIpAddress());
                    SNMPObjectIdentifier trapOID = new SNMPObjectIdentifier(TRAP_OID);
                    // Millisecond wall-clock time divided by 10 gives hundredths of a second, the
                    // unit of SNMP TimeTicks.
                    SNMPTimeTicks sysUpTime = new SNMPTimeTicks(System.currentTimeMillis() / 10);
                    SNMPVarBindList varBindList = new SNMPVarBindList();
                    SNMPObjectIdentifier oid = new SNMPObjectIdentifier(CARRIER_NAME_OID);
                    SNMPOctetString vsnmps = new SNMPOctetString(meas.getName());
                    // The name binding is always first, so a trap carries 1, 3 or 5 bindings
                    // depending on which analyses the measurement has.
                    varBindList.addSNMPObject(new SNMPVariablePair(oid, vsnmps));
                    SNMPInteger intValue;

                    //handle bandpower
                    BandPowerAnalysis bp = (BandPowerAnalysis) meas.getAnalysis("Band Power");
                    // A null result means the measurement has no band power analysis, and both
                    // band power bindings are left out.
                    if (bp != null) {
                        oid = new SNMPObjectIdentifier(BANDPOWER_VALUE_OID);

                        //we want to keep the tenths digit of the value
                        double x = 10 * (Double) bp.getAnalysisResult().getLastValue();
                        // The last value is cast to Double, so any other type throws and skips
                        // this destination; for example -42.37 becomes -423.7 and rounds to -424,
                        // which keeps one decimal as tenths.
                        int roundeX = Math.round((float) x);

                        intValue = new SNMPInteger(roundeX);
                        varBindList.addSNMPObject(new SNMPVariablePair(oid, intValue));
                        oid = new SNMPObjectIdentifier(BANDPOWER_PASS_FAIL_OID);
                        // Pass/fail status is sent as the integer from AnalysisStatus.getValue().
                        intValue = new SNMPInteger(bp.getAnalysisResult().getAnalysisStatus().getValue());
                        varBindList.addSNMPObject(new SNMPVariablePair(oid, intValue));
                    }

                    //handle presence of a carrier
                    PresenceOfACarrierAnalysis poc = (PresenceOfACarrierAnalysis) meas.getAnalysis("Presence of a Carrier");
                    if (poc != null) {
                        oid = new SNMPObjectIdentifier(PRESENCE_OF_A_CARRIER_VALUE_OID);

                        //we want to keep the tenths digit of the value
                        double x = 10 * (Double) poc.getAnalysisResult().getLastValue();
                        // Uses the same tenths scaling as band power: a last value of 12.06 gives
                        // 120.6, which rounds to 121.
                        int roundeX = Math.round((float) x);

                        intValue = new SNMPInteger(roundeX);
                        varBindList.addSNMPObject(new SNMPVariablePair(oid, intValue));
                        oid = new SNMPObjectIdentifier(PRESENCE_OF_A_CARRIER_PASS_FAIL_OID);
                        intValue = new SNMPInteger(poc.getAnalysisResult().getAnalysisStatus().getValue());
                        varBindList.addSNMPObject(new SNMPVariablePair(oid, intValue));
                    }

                    //build the trap
                    final SNMPv2TrapPDU pdu = new SNMPv2TrapPDU(sysUpTime, trapOID, varBindList);

                    //send it
                    es.execute(new Runnable () {

                        @Override
                        public void run() {
                            // Renames the executor's worker thread for the log output of this
                            // send.
                            Thread.currentThread().setName("SNMP Notification");
                            SNMPTrapSenderInterface p = null;
                            try {
                                SnmpNotifier._logger.info("Sending trap to " + hostAddress + ", trap OID: " + pdu.getSNMPTrapOID().toString() + ", var bind list: " + pdu.getVarBindList().toString());
                                // Each trap gets a new sender, built with the destination's port
                                // and closed in finally whether or not sendTrap succeeds.
                                p = new SNMPTrapSenderInterface(port);
                                p.sendTrap(hostAddress, community, pdu);
                            } catch (Exception e) {
                                // Errors on the executor thread are only logged, because notify
                                // has already returned and never sees them.
                                SnmpNotifier._logger.log(Level.SEVERE, e.getMessage(), e);
                            } finally {
                                if (p != null) {
                                    p.close();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches failures while building the trap, such as a failed lookup or a cast
                    // error, and also a rejection thrown by es.execute.
                    _logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Sends the fixed name in the carrier name binding with placeholder values, on the calling
     * thread.
     */
    public static void sendHeartBeatPingTrap(TrapDestination td) {
        sendTrap(td, "SED-HEARTBEAT_PING");
    }

    /**
     * Uses the same placeholder layout as the heartbeat; only the name string differs.
     */
    public static void sendTestTrap(TrapDestination td) {
        sendTrap(td, "SED-TEST_CARRIER");
    }

    /**
     * Sends one trap synchronously, so the caller blocks through the lookup and the send; errors
     * are logged, not thrown, and the bindings match a measurement trap that has both analyses.
     */
    public static void sendTrap(TrapDestination td, String s) {
        // Declared outside the try so finally can close it; if construction fails it stays null
        // and close is skipped.
        SNMPTrapSenderInterface p = null;
        try {

            //initalize all of our SNMP data
            p = new SNMPTrapSenderInterface(td.getPort());
            final String community = td.getCommunity();
            final InetAddress hostAddress = InetAddress.getByName(td.getIpAddress());
            SNMPObjectIdentifier trapOID = new SNMPObjectIdentifier(TRAP_OID);
            SNMPTimeTicks sysUpTime = new SNMPTimeTicks(System.currentTimeMillis() / 10);
            SNMPVarBindList varBindList = new SNMPVarBindList();
            SNMPObjectIdentifier oid = new SNMPObjectIdentifier(CARRIER_NAME_OID);
            SNMPOctetString vsnmps = new SNMPOctetString(s);
            varBindList.addSNMPObject(new SNMPVariablePair(oid, vsnmps));
            SNMPInteger intValue;

            //handle bandpower
            oid = new SNMPObjectIdentifier(BANDPOWER_VALUE_OID);
            // Both value bindings carry 0 and both status bindings carry AnalysisStatus.UNKNOWN,
            // because no measurement backs this trap.
            int roundeX = 0;
            intValue = new SNMPInteger(roundeX);
            varBindList.addSNMPObject(new SNMPVariablePair(oid, intValue));
            oid = new SNMPObjectIdentifier(BANDPOWER_PASS_FAIL_OID);
            intValue = new SNMPInteger(AnalysisStatus.UNKNOWN.getValue());
            varBindList.addSNMPObject(new SNMPVariablePair(oid, intValue));

            //handle presence of a carrier
            oid = new SNMPObjectIdentifier(PRESENCE_OF_A_CARRIER_VALUE_OID);
            intValue = new SNMPInteger(roundeX);
            varBindList.addSNMPObject(new SNMPVariablePair(oid, intValue));
            oid = new SNMPObjectIdentifier(PRESENCE_OF_A_CARRIER_PASS_FAIL_OID);
            intValue = new SNMPInteger(AnalysisStatus.UNKNOWN.getValue());
            varBindList.addSNMPObject(new SNMPVariablePair(oid, intValue));

            //build the trap
            final SNMPv2TrapPDU pdu = new SNMPv2TrapPDU(sysUpTime, trapOID, varBindList);

            //send it
            p.sendTrap(hostAddress, community, pdu);

        } catch (InterruptedIOException ex) {
            _logger.log(Level.SEVERE, ex.getMessage(), ex);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (p != null) {
                p.close();
            }
        }
    }

}
