/*
 * Checks that a project saved from one running application opens into a fresh one unchanged. A
 * first DecimatorMvcCreator runs against a CardStandIn card. Its model is filled on the Swing
 * event thread, turned into a DOM by SaveProjectSwingWorker.makeDoc and written to a temporary
 * file. A second creator on the same card reads that file through ProjectOpener and is serialised
 * the same way. The two XML strings must then match once the encrypted password elements are
 * blanked. The analysis defaults set through AnalysisParameter's static setDefaultValue outlive
 * the test, so an after-each hook restores them.
 */
package com.pellevex.decimator.view.menu.saveopen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pellevex.decimator.DecimatorMvcCreator;
import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchMode;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.HistoricalAlarmTimeUnits;
import com.pellevex.decimator.model.carriermonitor.email.AuthenticationStyle;
import com.pellevex.decimator.model.carriermonitor.email.EmailModel;
import com.pellevex.decimator.model.carriermonitor.email.From;
import com.pellevex.decimator.model.carriermonitor.email.MailAuthentication;
import com.pellevex.decimator.model.carriermonitor.email.MailServer;
import com.pellevex.decimator.model.carriermonitor.email.Recipient;
import com.pellevex.decimator.model.carriermonitor.email.RecipientStyle;
import com.pellevex.decimator.model.carriermonitor.measurement.EmailNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.SnmpNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameterType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.presenceofacarrier.PresenceOfACarrierAnalysis;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestination;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceMemoryModel;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.Power;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * Save Project (SaveProjectSwingWorker's document and writer) then Open Project (ProjectOpener's
 * parse, which checks project.xsd, and load) into a new model: saving that model again gives the
 * same project, passwords decrypted alike.
 */
@Timeout(60)
class ProjectRoundTripTest {

    /**
     * JUnit gives each test method a new temporary folder for the project file and removes it
     * afterwards.
     */
    @TempDir
    Path _dir;

    /** The analysis defaults are shared by every model: back to the built-in ones. */
    @AfterEach
    void resetDefaults() {
        // Only the side effect of clear matters here; the new model is thrown away, and this
        // undoes the THRESHOLD default of 12.5 that fill sets.
        new CarrierMonitorModel().clear();
    }

    @Test
    void testSavedProjectOpensIntoTheSameModel() throws Exception {
        File file = _dir.resolve("project.xml").toFile();
        // AtomicReference carries each document out of the event-thread lambdas, because a lambda
        // can only capture effectively final locals.
        AtomicReference<Document> savedDoc = new AtomicReference<Document>();
        AtomicReference<Document> openedDoc = new AtomicReference<Document>();
        // One card serves both application instances in turn; try-with-resources closes it only
        // after both creators are destroyed.
        try (CardStandIn standIn = new CardStandIn(0)) {
            standIn.start();
            DecimatorMvcCreator creator = startApp(standIn);
            // invokeAndWait blocks until the model is filled and serialised, so the write below
            // always sees a complete document.
            SwingUtilities.invokeAndWait(() -> {
                fill(creator.getDecimatorModel());
                savedDoc.set(makeDoc(creator.getDecimatorModel()));
            });
            // The test expects writeDocument to return null for the write to count as done; its
            // first argument is left null.
            assertEquals(null, SaveProjectSwingWorker.writeDocument(null, savedDoc.get(), file));
            // The first instance is destroyed before the second is created, so only one creator
            // works with the card at a time.
            creator.destroy();

            DecimatorMvcCreator opener = startApp(standIn);
            // The opener acts on the second creator's model and controller and uses the session id
            // that this creator got.
            ProjectOpener projectOpener = new ProjectOpener(opener.getDecimatorModel(), opener.getDecimatorController(),
                    opener.getSessionId());
            // The file is read by URL from the temp folder; load, called with true, then applies
            // the parsed project to the new model.
            projectOpener.parse(file.toURI().toURL());
            projectOpener.load(true);
            // The opened model is turned into XML by the same makeDoc, so both sides are compared
            // in one format.
            SwingUtilities.invokeAndWait(() -> openedDoc.set(makeDoc(opener.getDecimatorModel())));
            // The authentication object is taken before destroy, while the opened model is still
            // live.
            MailAuthentication mailAuthentication = opener.getDecimatorModel().getCarrierMonitorModel().getEmailModel()
                    .getMailAuthentication();
            opener.destroy();

            // fill saved an empty SSL password and a non-empty TLS one; the empty one comes back
            // empty and the other comes back as its plain text.
            assertEquals("", mailAuthentication.getSslPassword());
            assertEquals("tls secret", mailAuthentication.getTlsPassword());
        }
        // Serialising to strings happens after both creators and the card are shut down, since
        // only the DOM documents are needed by then.
        String savedXml = toString(savedDoc.get());
        assertEquals(-1, savedXml.indexOf("tls secret"));
        // Password elements are blanked on both sides because their encrypted text differs from
        // save to save; everything else must match character for character.
        assertEquals(withoutPasswords(savedXml), withoutPasswords(toString(openedDoc.get())));
    }

    /**
     * DecimatorApp's start against the card: the window's model once the card's switches have
     * reached the desired settings.
     */
    private static DecimatorMvcCreator startApp(CardStandIn standIn) throws InterruptedException {
        DecimatorMvcCreator creator = new DecimatorMvcCreator();
        // init takes a page URL whose query names the card's host, plus the card's port as a
        // separate argument.
        creator.init("http://127.0.0.1/index.html?IpAddress=127.0.0.1", standIn.getPort());
        Settings desired = creator.getDecimatorModel().getDesiredSettings();
        // Polls at most 100 times at 100 ms, about 10 seconds, until the desired switch port is no
        // longer 0; if it stays 0 the creator is still returned without failing.
        for (int i = 0; (i < 100) && (((SwitchPort) desired.getSetting(SettingKey.SWITCH_PORT)).getValue() == 0); i++) {
            Thread.sleep(100);
        }
        return creator;
    }

    /**
     * Wraps makeDoc's checked exceptions so it can be called inside an invokeAndWait Runnable,
     * which cannot throw them.
     */
    private static Document makeDoc(DecimatorModel model) {
        try {
            return SaveProjectSwingWorker.makeDoc(model);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Something other than the defaults in every part the project file holds. */
    private static void fill(DecimatorModel model) {
        CarrierMonitorModel cm = model.getCarrierMonitorModel();
        // Every value set here differs from its default, so a field that is not saved or not
        // loaded shows up as a difference in the compared XML.
        cm.setMeasurementDelay(2.5);
        cm.setLogDirectory("/var/log/decimator");
        cm.setLogFileLifespan(7);
        EmailModel email = cm.getEmailModel();
        email.setMasterSwitchEnabled(true);
        email.setMailServer(new MailServer("127.0.0.1", 2525));
        // An empty SSL password beside a set TLS password covers both an empty and a non-empty
        // encrypted field.
        email.setMailAuthentication(new MailAuthentication(AuthenticationStyle.TLS, "ssl user", "", "tls user", "tls secret"));
        email.setFrom(new From("Monitor", "monitor@example.com"));
        email.getRecipients().add(new Recipient("ops@example.com", "Ops", RecipientStyle.RICH_HTML_REPORT));
        cm.getSnmpModel().setMasterSwitchEnabled(true);
        cm.getSnmpModel().getTrapDestinations().add(new TrapDestination("127.0.0.1", 1162, "monitor"));
        // This changes a process-wide default, which is why resetDefaults runs after every test.
        AnalysisParameter.setDefaultValue(PresenceOfACarrierAnalysis.NAME, PresenceOfACarrierAnalysis.THRESHOLD, 12.5);

        // A copy of the desired settings with a 1000.25 MHz centre gives Carrier A settings of its
        // own, apart from the model's.
        Settings settings = new Settings(model.getDesiredSettings());
        settings.setSetting(new CenterFrequency(1000.25, FrequencyUnit.MHZ), false);
        ArrayList<AnalysisParameter> bandPowerParameters = new ArrayList<AnalysisParameter>(Arrays.asList(
                new AnalysisParameter("Band Power", "Lower Threshold", false, -50.0, null, AnalysisParameterType.DOUBLE, "dBm"),
                new AnalysisParameter("Band Power", "Upper Threshold", true, 0.0, null, AnalysisParameterType.DOUBLE, "dBm")));
        // Carrier A fills every optional part: a frequency value, two analyses, and both email and
        // SNMP notifications.
        Measurement carrier = new Measurement("Carrier A", settings, true, new Frequency(50, FrequencyUnit.KHZ),
                new ArrayList<Analysis>(Arrays.asList(CarrierMonitorModel.create("Band Power", bandPowerParameters),
                        new PresenceOfACarrierAnalysis())),
                EmailNotificationType.ON_STATE_CHANGE, SnmpNotificationType.ALWAYS);
        // Carrier B uses the model's desired settings, a null frequency, one analysis and NONE for
        // both notifications, covering the empty cases.
        Measurement other = new Measurement("Carrier B", model.getDesiredSettings(), false, null,
                new ArrayList<Analysis>(Arrays.asList(new PresenceOfACarrierAnalysis())),
                EmailNotificationType.NONE, SnmpNotificationType.NONE);
        cm.getMeasurementModel().addMeasurement(carrier);
        cm.getMeasurementModel().addMeasurement(other);
        CarrierWatchModel carrierWatch = cm.getCarrierWatchModel();
        carrierWatch.setCarrierWatchMode(CarrierWatchMode.HISTORICAL_ALARM);
        carrierWatch.setNumColumns(3);
        // The user-defined list gets Carrier B before Carrier A, the reverse of the measurement
        // list, so its own order is checked.
        carrierWatch.getCarrierWatchUserDefinedListModel().addMeasurement(other);
        carrierWatch.getCarrierWatchUserDefinedListModel().addMeasurement(carrier);
        carrierWatch.getCarrierWatchHistoricalAlarmListModel().setHistoricalAlarm(5, HistoricalAlarmTimeUnits.HOURS);
        carrierWatch.setPlaybackDelay(250);

        // The other parts: desired settings, a memory trace, states, lines.
        model.getDesiredSettings().setSetting(new CenterFrequency(1210, FrequencyUnit.MHZ), false);
        // Copied after the 1210 MHz centre is set, then only the span changes, so the trace
        // settings match the trace built below.
        Settings traceSettings = new Settings(model.getDesiredSettings());
        traceSettings.setSetting(new Span(1048576, FrequencyUnit.HZ), false);
        TraceMemoryModel memory = model.getTraceModel().getTraceMemoryModel(1);
        memory.setSettings(traceSettings);
        // Five power points; the centre and span passed here are the same as in traceSettings.
        memory.setTrace(new Trace(new float[] {-80.5f, -60.25f, -40f, -60.25f, -80.5f}, 5, 0,
                new CenterFrequency(1210, FrequencyUnit.MHZ), new Span(1048576, FrequencyUnit.HZ),
                new Rbw(1000, FrequencyUnit.HZ), null));
        // The state and overview slots each get their own Settings copy, so later changes to the
        // source settings cannot alter what is saved.
        model.getStateModel().save(2, new Settings(traceSettings));
        model.getStateModel().saveName(2, "Uplink");
        model.getOverviewStateModel().save(0, new Settings(settings));
        model.getOverviewStateModel().saveName(0, "Band");
        model.getRefLineModel().getRefLine1Cfg().setPower(new Power(-42.5));
        model.getFrequencyLineModel().getFrequencyLine2Cfg().setFrequency(new Frequency(1210.5, FrequencyUnit.MHZ));
    }

    /**
     * The default transformer from the JDK copies the DOM as it is, so both documents go through
     * the same output rules.
     */
    private static String toString(Document doc) throws Exception {
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }

    /** The encrypted passwords differ from save to save (a random IV each time). */
    private static String withoutPasswords(String xml) {
        // Example: a TlsPassword element holding ciphertext becomes an empty TlsPassword element;
        // the group keeps Ssl or Tls, and the text is removed only up to the next '<'.
        return xml.replaceAll("<(Ssl|Tls)Password>[^<]*</", "<$1Password></");
    }
}
