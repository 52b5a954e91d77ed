package com.pellevex.decimator.controller.carriermonitor.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.pellevex.decimator.CarrierMonitoring;
import com.pellevex.decimator.controller.carriermonitor.Notifier;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.EmailNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.SnmpNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.bandpower.BandPowerAnalysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.presenceofacarrier.PresenceOfACarrierAnalysis;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestination;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestinations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** snmp4j's own listener on a free UDP port of 127.0.0.1 receives the traps. */
@Timeout(30)
class SnmpTrapTest {

    private Snmp _listener;
    private TrapDestination _destination;
    /**
     * Filled from the listener's thread and drained by assertTrap in arrival order; the blocking
     * queue lets the test wait for a trap that arrives later.
     */
    private final BlockingQueue<CommandResponderEvent<?>> _traps = new LinkedBlockingQueue<CommandResponderEvent<?>>();

    @BeforeEach
    void listen() throws Exception {
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        _listener = new Snmp(transport);
        _listener.addCommandResponder(new CommandResponder() {
            @Override
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                _traps.add(event);
            }
        });
        // The listener starts receiving before the destination is built, so no trap is sent to an
        // unbound port.
        _listener.listen();
        _destination = new TrapDestination("127.0.0.1", transport.getListenAddress().getPort(), "monitor");
    }

    @AfterEach
    void close() throws Exception {
        _listener.close();
    }

    @Test
    void testHeartbeatAndMeasurementTrapsCarryNameValuesAndStatuses() throws Exception {
        SnmpNotifier.sendTestTrap(_destination);
        // Test traps and heartbeat traps carry a fixed name with all four values and statuses set
        // to 0.
        assertTrap("SED-TEST_CARRIER", 0, 0, 0, 0);

        TrapDestinations destinations = new TrapDestinations();
        destinations.add(_destination);
        // The heartbeat task is run directly on the test thread instead of on a schedule, so its
        // trap is the next one queued.
        new CarrierMonitoring.HeartBeatPingTask(destinations, Logger.getAnonymousLogger()).run();
        assertTrap("SED-HEARTBEAT_PING", 0, 0, 0, 0);

        DecimatorModel model = new DecimatorModel(null);
        // Only the SNMP side is switched on, and the measurement's email type is NONE, so the trap
        // is the only notification expected.
        model.getCarrierMonitorModel().getSnmpModel().setMasterSwitchEnabled(true);
        model.getCarrierMonitorModel().getSnmpModel().setTrapDestinations(destinations);
        BandPowerAnalysis bandPower = new BandPowerAnalysis();
        bandPower.getAnalysisResult().addData(new Date(), -72.46);
        bandPower.getAnalysisResult().setAnalysisStatus(AnalysisStatus.FAIL);
        PresenceOfACarrierAnalysis presence = new PresenceOfACarrierAnalysis();
        presence.getAnalysisResult().addData(new Date(), 12.34);
        presence.getAnalysisResult().setAnalysisStatus(AnalysisStatus.PASS);
        Measurement measurement = new Measurement("Carrier A", model.getDesiredSettings(), false, null,
                new ArrayList<Analysis>(Arrays.asList(bandPower, presence)), EmailNotificationType.NONE, SnmpNotificationType.ALWAYS);
        ExecutorService es = Executors.newSingleThreadExecutor();
        Notifier.notify(AnalysisStatus.PASS, measurement, model, es, new Date());
        es.shutdown();
        // Values travel as whole numbers in tenths: -72.46 × 10 = -724.6 arrives as -725, and
        // 12.34 × 10 = 123.4 arrives as 123, while statuses travel as AnalysisStatus.getValue().
        // No awaitTermination is needed because assertTrap waits up to 10 seconds for the trap.
        assertTrap("Carrier A", -725, AnalysisStatus.FAIL.getValue(), 123, AnalysisStatus.PASS.getValue());
    }

    private void assertTrap(String name, int bandPower, int bandPowerStatus, int presence, int presenceStatus) throws InterruptedException {
        // Waits up to 10 seconds for the next trap, and assertNotNull names the expected trap if
        // none arrives.
        CommandResponderEvent<?> event = _traps.poll(10, TimeUnit.SECONDS);
        assertNotNull(event, "no trap for " + name);
        PDU pdu = event.getPDU();
        assertEquals(PDU.TRAP, pdu.getType());
        assertEquals(SnmpConstants.version2c, event.getMessageProcessingModel());
        assertEquals("monitor", new String(event.getSecurityName()));
        // Binding 0 is sysUpTime and binding 1 holds the trap identifier. The five data bindings
        // after it sit under that same identifier with suffixes 1, 2.1, 2.2, 3.1 and 3.2, and they
        // are compared through snmp4j's "oid = value" text.
        assertEquals(SnmpConstants.sysUpTime, pdu.get(0).getOid());
        assertEquals("1.3.6.1.4.1.9633.17.1.1.1.1", pdu.get(1).getVariable().toString());
        String base = "1.3.6.1.4.1.9633.17.1.1.1.1.";
        assertEquals(base + "1 = " + name, pdu.get(2).toString());
        assertEquals(base + "2.1 = " + bandPower, pdu.get(3).toString());
        assertEquals(base + "2.2 = " + bandPowerStatus, pdu.get(4).toString());
        assertEquals(base + "3.1 = " + presence, pdu.get(5).toString());
        assertEquals(base + "3.2 = " + presenceStatus, pdu.get(6).toString());
    }
}
