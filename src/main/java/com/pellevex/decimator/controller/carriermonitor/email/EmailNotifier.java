package com.pellevex.decimator.controller.carriermonitor.email;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.email.AuthenticationStyle;
import com.pellevex.decimator.model.carriermonitor.email.EmailModel;
import com.pellevex.decimator.model.carriermonitor.email.MailAuthentication;
import com.pellevex.decimator.model.carriermonitor.email.MailServer;
import com.pellevex.decimator.model.carriermonitor.email.Recipient;
import com.pellevex.decimator.model.carriermonitor.email.RecipientStyle;
import com.pellevex.decimator.model.carriermonitor.measurement.EmailNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.util.DecimatorLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.imageio.ImageIO;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Emails the recipients of the email model when a measurement's overall status changes into or
 * out of FAIL (Notifier decides when). Every recipient gets an email of its own in its style:
 * plain text with the analyses' text reports, or a rich HTML report with the analyses' HTML
 * reports, the measurement's settings table and the screen image when there is one.
 */
public class EmailNotifier
{
	protected static Logger _logger = DecimatorLogger.getLogger(EmailNotifier.class.getName());


	/**
	 * Sends only with the master switch on and the measurement set to email On State Change. All
	 * the work, waiting for the screen image included, runs on the executor, so the caller neither
	 * waits nor sees an exception.
	 *
	 * @param previousStatus the overall status before this measurement's analyses ran
	 * @param measurement the measurement, already analysed
	 * @param decimatorModel holds the email model
	 * @param es queue for the sender
	 * @param date the date of the measurement
	 */
	public static void notify(final AnalysisStatus previousStatus, final Measurement measurement, DecimatorModel decimatorModel, ExecutorService es, final Date date)
	{
		final EmailModel emailModel = decimatorModel.getCarrierMonitorModel().getEmailModel();

		if (emailModel.isMasterSwitchEnabled() && measurement.getEmailNotificationType() == EmailNotificationType.ON_STATE_CHANGE)
		{
			// The status is read on the calling thread, so the email reports the status at notify
			// time even if the measurement runs again before the task starts.
			final AnalysisStatus status = measurement.getOverallStatus();

			es.execute(new Runnable()
			{
				@Override
				public void run()
				{
					// The pool thread keeps this name after the task ends.
					Thread.currentThread().setName("Email Notification");

					// A new SimpleDateFormat per task, because the class is not thread-safe.
					String dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
					String subject = "Decimator Carrier Monitor - " + status + " - " + measurement.getName() + " - " + dateText;
					String change = "Measurement \"" + measurement.getName() + "\" changed from " + previousStatus + " to " + status + " at " + dateText + ".";

					// Recipients are read when the task runs, not when notify was called.
					ArrayList<Recipient> recipients = emailModel.getRecipients().getRecipients();

					// The screen image is stored by the view after the analyses, so it is waited
					// for (at most a few seconds), and only when a rich report needs it.
					BufferedImage image = null;
					// The wait happens at most once, and all rich recipients share the image; it
					// stays null when no recipient is rich or no image arrives.
					for (Recipient recipient : recipients)
					{
						if (recipient.getRecipientStyle() == RecipientStyle.RICH_HTML_REPORT)
						{
							image = measurement.getScreenImageAndWait();
							break;
						}
					}

					// Each recipient has its own try block, so one failing address does not stop
					// the others.
					for (Recipient recipient : recipients)
					{
						try
						{
							if (recipient.getRecipientStyle() == RecipientStyle.RICH_HTML_REPORT)
							{
								// Each recipient gets a new multipart, since setContent makes the
								// multipart part of that one message.
								send(emailModel, recipient, subject, htmlContent(subject, change, measurement, image));
							}
							else
							{
								send(emailModel, recipient, subject, textContent(change, measurement));
							}
						}
						catch (Exception e)
						{
							// A failure is logged and never retried; the remaining recipients are
							// still tried.
							_logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}
				}
			});
		}
	}


	/**
	 * The change line comes first, then each analysis' text report, separated by a blank line.
	 */
	private static Multipart textContent(String change, Measurement measurement) throws MessagingException
	{
		StringBuilder sb = new StringBuilder(change);
		for (Analysis analysis : measurement.getAnalyses())
		{
			sb.append("\n\n");
			sb.append(analysis.getSimpleTextEmailReport());
		}
		return JavaMail.textContent(sb.toString());
	}


	/**
	 * The HTML part refers to the screen image by its content id, so both go in one related
	 * multipart.
	 */
	private static Multipart htmlContent(String subject, String change, Measurement measurement, BufferedImage image) throws Exception
	{
		StringBuilder html = new StringBuilder("<html><body>");
		html.append("<h2>").append(subject).append("</h2>");
		html.append("<p>").append(change).append("</p>");
		for (Analysis analysis : measurement.getAnalyses())
		{
			html.append(analysis.getHtmlEmailReport());
		}
		html.append("<h3>Settings</h3>");
		// The settings table comes as a document of its own; only the table is embedded.
		html.append(measurement.getSettings().toHtmlTable().replace("<html>", "").replace("</html>", ""));
		if (image != null)
		{
			// "cid:screen" must match the Content-ID "<screen>" set on the image part below;
			// change both together.
			html.append("<h3>Screen</h3><img src=\"cid:screen\">");
		}
		html.append("</body></html>");

		MimeMultipart multipart = new MimeMultipart("related");
		MimeBodyPart htmlPart = new MimeBodyPart();
		htmlPart.setText(html.toString(), "UTF-8", "html");
		multipart.addBodyPart(htmlPart);

		// Without an image there is no img tag and no image part, so the HTML carries no dangling
		// reference.
		if (image != null)
		{
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			MimeBodyPart imagePart = new MimeBodyPart();
			imagePart.setDataHandler(new DataHandler(new ByteArrayDataSource(png.toByteArray(), "image/png")));
			// The Content-ID header takes the angle brackets; the cid: URL leaves them out.
			imagePart.setContentID("<screen>");
			imagePart.setDisposition(Part.INLINE);
			imagePart.setFileName("screen.png");
			multipart.addBodyPart(imagePart);
		}
		return multipart;
	}


	/**
	 * Sends through JavaMail by the mail model's authentication style, with the credentials of
	 * that style.
	 */
	private static void send(EmailModel emailModel, Recipient recipient, String subject, Multipart content) throws Exception
	{
		MailServer mailServer = emailModel.getMailServer();
		MailAuthentication auth = emailModel.getMailAuthentication();
		// Produces "Name <address>" text, which JavaMail.send parses back into an address.
		String from = new InternetAddress(emailModel.getFrom().getEmail(), emailModel.getFrom().getName()).toString();
		// A one-element list, so every recipient gets a message of their own and never sees the
		// other addresses.
		ArrayList<String> to = new ArrayList<String>(Arrays.asList(new String[] {recipient.getEmailAddress()}));

		if (auth.getAuthenticationStyle() == AuthenticationStyle.SSL)
		{
			JavaMail.sendSSLMail(mailServer.getName(), mailServer.getPort(), auth.getSslUsername(), auth.getSslPassword(), from, to, subject, content);
		}
		else if (auth.getAuthenticationStyle() == AuthenticationStyle.TLS)
		{
			JavaMail.sendTLSMail(mailServer.getName(), mailServer.getPort(), auth.getTlsUsername(), auth.getTlsPassword(), from, to, subject, content);
		}
		else
		{
			// Any style other than SSL or TLS sends without logging in.
			JavaMail.sendNonSecureMail(mailServer.getName(), mailServer.getPort(), from, to, subject, content);
		}
	}
}
