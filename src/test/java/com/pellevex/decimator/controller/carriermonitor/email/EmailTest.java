package com.pellevex.decimator.controller.carriermonitor.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.DummyTrustManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.pellevex.decimator.controller.carriermonitor.Notifier;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.email.EmailModel;
import com.pellevex.decimator.model.carriermonitor.email.From;
import com.pellevex.decimator.model.carriermonitor.email.MailServer;
import com.pellevex.decimator.model.carriermonitor.email.Recipient;
import com.pellevex.decimator.model.carriermonitor.email.RecipientStyle;
import com.pellevex.decimator.model.carriermonitor.measurement.EmailNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.SnmpNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.bandpower.BandPowerAnalysis;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** GreenMail on 127.0.0.1 is the SMTP server (plain SMTP and SMTPS). */
@Timeout(60)
class EmailTest {

    private GreenMail _greenMail;
    /**
     * Holds the previous default so stop can restore it; setDefault acts on the whole JVM, so
     * leaving the trusting context in place would carry over into later tests.
     */
    private SSLContext _defaultContext;

    @BeforeEach
    void start() throws Exception {
        // Both ports are dynamic, so the tests read them back through getSmtp().getPort() and
        // getSmtps().getPort() rather than assuming fixed numbers.
        _greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort() });
        _greenMail.start();
        // GreenMail's SMTPS certificate is self-signed: trust it for this test only.
        _defaultContext = SSLContext.getDefault();
        // A TLS context whose only trust manager is GreenMail's DummyTrustManager becomes the
        // default, so connections that use the default context accept the server's certificate.
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, new TrustManager[] {new DummyTrustManager()}, null);
        SSLContext.setDefault(trusting);
    }

    @AfterEach
    void stop() {
        SSLContext.setDefault(_defaultContext);
        _greenMail.stop();
    }

    @Test
    void testEmailReachesServerWithoutAuthenticationAndOverSsl() throws Exception {
        ArrayList<String> to = new ArrayList<String>(Arrays.asList("op@example.com"));
        JavaMail.sendNonSecureMail("127.0.0.1", _greenMail.getSmtp().getPort(), "decimator@example.com", to, "SUCCESS - Decimator Test", "CONGRATULATIONS!");
        // The user is added only after the plain send, so the first mail shows that no login is
        // needed; the SMTPS send then logs in as user with password secret.
        _greenMail.setUser("user@example.com", "user", "secret");
        JavaMail.sendSSLMail("127.0.0.1", _greenMail.getSmtps().getPort(), "user", "secret", "decimator@example.com", to, "SUCCESS - Decimator Test", "CONGRATULATIONS!");

        MimeMessage[] received = _greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        for (MimeMessage message : received) {
            assertEquals("SUCCESS - Decimator Test", message.getSubject());
            assertEquals("op@example.com", message.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(message).contains("CONGRATULATIONS!"));
        }
    }

    @Test
    void passToFailMailsEveryRecipientInItsStyleOnlyWithTheMasterSwitchOn() throws Exception {
        DecimatorModel model = new DecimatorModel(null);
        EmailModel emailModel = model.getCarrierMonitorModel().getEmailModel();
        emailModel.setMailServer(new MailServer("127.0.0.1", _greenMail.getSmtp().getPort()));
        emailModel.setFrom(new From("Decimator", "decimator@example.com"));
        emailModel.getRecipients().add(new Recipient("text@example.com", "Text", RecipientStyle.SIMPLE_TEXT));
        emailModel.getRecipients().add(new Recipient("html@example.com", "Html", RecipientStyle.RICH_HTML_REPORT));
        Measurement measurement = failedMeasurement(model);

        // With the switch off, the notification still runs to completion on the executor but
        // leaves the server with no messages.
        emailModel.setMasterSwitchEnabled(false);
        notifyAndWait(measurement, model);
        assertEquals(0, _greenMail.getReceivedMessages().length);

        // Once the switch is on, the same PASS-to-FAIL notification yields exactly two messages,
        // one for each recipient.
        emailModel.setMasterSwitchEnabled(true);
        notifyAndWait(measurement, model);
        MimeMessage[] text = _greenMail.getReceivedMessagesForDomain("text@example.com");
        MimeMessage[] html = _greenMail.getReceivedMessagesForDomain("html@example.com");
        assertEquals(2, _greenMail.getReceivedMessages().length);
        assertTrue(text[0].getSubject().contains("Fail") && text[0].getSubject().contains("Carrier A"));
        // The text recipient gets a multipart mail whose first part is plain text naming the
        // change from Pass to Fail.
        Multipart textContent = (Multipart) text[0].getContent();
        assertTrue(textContent.getBodyPart(0).isMimeType("text/plain"));
        assertTrue(((String) textContent.getBodyPart(0).getContent()).contains("from Pass to Fail"));
        // The HTML recipient's first part is HTML containing a table, and its second part is a PNG
        // image; failedMeasurement stores an 8×8 screen image on the measurement before notifying.
        Multipart htmlContent = (Multipart) html[0].getContent();
        assertTrue(htmlContent.getBodyPart(0).isMimeType("text/html"));
        assertTrue(((String) htmlContent.getBodyPart(0).getContent()).contains("<table"));
        assertTrue(htmlContent.getBodyPart(1).isMimeType("image/png"));
    }

    /**
     * Builds Carrier A, whose only analysis holds one band power value of -72.46 at the current
     * time with status FAIL. The measurement sends email on state change and no SNMP.
     */
    private static Measurement failedMeasurement(DecimatorModel model) {
        BandPowerAnalysis bandPower = new BandPowerAnalysis();
        bandPower.getAnalysisResult().addData(new Date(), -72.46);
        bandPower.getAnalysisResult().setAnalysisStatus(AnalysisStatus.FAIL);
        Measurement measurement = new Measurement("Carrier A", model.getDesiredSettings(), false, null,
                new ArrayList<Analysis>(Arrays.asList(bandPower)), EmailNotificationType.ON_STATE_CHANGE, SnmpNotificationType.NONE);
        // As the player does: the view stores the screen image after the analyses.
        measurement.resetScreenImage();
        measurement.setScreenImage(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
        return measurement;
    }

    /**
     * PASS is passed as the earlier status against the stored FAIL, which is the change the text
     * body reports. Shutdown lets any work queued on the single-thread executor finish, and
     * awaitTermination waits up to 30 seconds for it, failing the test if it does not end.
     */
    private static void notifyAndWait(Measurement measurement, DecimatorModel model) throws InterruptedException {
        ExecutorService es = Executors.newSingleThreadExecutor();
        Notifier.notify(AnalysisStatus.PASS, measurement, model, es, new Date());
        es.shutdown();
        assertTrue(es.awaitTermination(30, TimeUnit.SECONDS));
    }
}
