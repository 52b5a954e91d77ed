package com.pellevex.decimator.controller.carriermonitor.email;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail over SMTP through javax.mail: without authentication, over SSL (encrypted from the
 * first byte) or with TLS (STARTTLS on a plain connection). SSL and TLS log in with the user name
 * and password given. The text methods send plain text; the Multipart methods send the parts as
 * given (the rich HTML report). One message goes to all the addresses in the list.
 */
public class JavaMail
{
	public static void sendNonSecureMail(String mailServer, int port, String from, ArrayList<String> to, String subject, String text) throws MessagingException
	{
		sendNonSecureMail(mailServer, port, from, to, subject, textContent(text));
	}


	public static void sendNonSecureMail(String mailServer, int port, String from, ArrayList<String> to, String subject, Multipart content) throws MessagingException
	{
		// Session.getInstance rather than the default session, so every send uses its own server
		// settings.
		send(Session.getInstance(properties(mailServer, port)), from, to, subject, content);
	}


	public static void sendSSLMail(String mailServer, int port, String username, String password, String from, ArrayList<String> to, String subject, String text) throws MessagingException
	{
		sendSSLMail(mailServer, port, username, password, from, to, subject, textContent(text));
	}


	public static void sendSSLMail(String mailServer, int port, String username, String password, String from, ArrayList<String> to, String subject, Multipart content) throws MessagingException
	{
		Properties properties = properties(mailServer, port);
		// The connection is SSL from the first byte, so the port must be the server's SSL port.
		properties.put("mail.smtp.ssl.enable", "true");
		send(authenticatedSession(properties, username, password), from, to, subject, content);
	}


	public static void sendTLSMail(String mailServer, int port, String username, String password, String from, ArrayList<String> to, String subject, String text) throws MessagingException
	{
		sendTLSMail(mailServer, port, username, password, from, to, subject, textContent(text));
	}


	public static void sendTLSMail(String mailServer, int port, String username, String password, String from, ArrayList<String> to, String subject, Multipart content) throws MessagingException
	{
		Properties properties = properties(mailServer, port);
		// Starts plain and switches to TLS via STARTTLS.
		properties.put("mail.smtp.starttls.enable", "true");
		send(authenticatedSession(properties, username, password), from, to, subject, content);
	}


	private static Properties properties(String mailServer, int port)
	{
		Properties properties = new Properties();
		properties.put("mail.smtp.host", mailServer);
		// The port is stored as a String because Properties.getProperty returns null for values
		// that are not Strings.
		properties.put("mail.smtp.port", String.valueOf(port));
		return properties;
	}


	private static Session authenticatedSession(Properties properties, final String username, final String password)
	{
		// Without mail.smtp.auth the Authenticator is never asked for credentials. This changes
		// the caller's Properties object.
		properties.put("mail.smtp.auth", "true");
		return Session.getInstance(properties, new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(username, password);
			}
		});
	}


	/**
	 * Plain text as the single part of a multipart, the form every send here takes.
	 */
	static Multipart textContent(String text) throws MessagingException
	{
		MimeBodyPart textPart = new MimeBodyPart();
		// text/plain in UTF-8.
		textPart.setText(text, "UTF-8");
		return new MimeMultipart(textPart);
	}


	private static void send(Session session, String from, ArrayList<String> to, String subject, Multipart content) throws MessagingException
	{
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		for (String address : to)
		{
			// A malformed address throws AddressException here, before any connection is made.
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
		}
		// The subject is encoded as UTF-8, so non-ASCII measurement names survive.
		message.setSubject(subject, "UTF-8");
		message.setSentDate(new Date());
		message.setContent(content);
		// Opens a connection, sends and closes it, once for every message.
		Transport.send(message);
	}
}
