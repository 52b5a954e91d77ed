/*
 * Groups the email notification settings: a master on/off switch, the mail server, authentication,
 * sender and recipients. The constructor takes all five from its arguments. Getters return the
 * stored objects, and each setter replaces one whole part.
 */
package com.pellevex.decimator.model.carriermonitor.email;

public class EmailModel {
	
	private boolean _masterSwitchEnabled = false;
	private MailServer _mailServer = new MailServer("localhost", 25);
	private MailAuthentication _mailAuthentication = MailAuthentication.DEFAULT_MAIL_AUTHENTICATION;
	private From _from = new From(From.DEFAULT_NAME, From.DEFAULT_EMAIL);
	private Recipients _recipients = new Recipients();
	
	public EmailModel(boolean masterSwitchEnabled,
					  MailServer mailServer,
					  MailAuthentication mailAuthentication,
					  From from,
					  Recipients recipients) {
		
		_masterSwitchEnabled = masterSwitchEnabled;
		_mailAuthentication = mailAuthentication;
		_mailServer = mailServer;
		_from = from;
		_recipients = recipients;
	}
	
	public boolean isMasterSwitchEnabled() {
		return _masterSwitchEnabled;
	}
	
	public MailServer getMailServer() {
		return _mailServer;
	}
	
	public MailAuthentication getMailAuthentication() {
		return _mailAuthentication;
	}
	
	public From getFrom() {
		return _from;
	}
	
	public Recipients getRecipients() {
		return _recipients;
	}
	
	public void setMasterSwitchEnabled(boolean enabled) {
		_masterSwitchEnabled = enabled;
	}
	
	public void setMailServer(MailServer mailServer) {
		_mailServer = mailServer;
	}
	
	public void setMailAuthentication(MailAuthentication mailAuthentication) {
		_mailAuthentication = mailAuthentication;
	}
	
	public void setFrom(From from) {
		_from = from;
	}
	
	public void setRecipients(Recipients recipients) {
		_recipients = recipients;
	}
	
	/**
	 * Builds a fresh default object for each part rather than editing the current ones, so a
	 * Recipients or other part still held by a caller keeps its contents. The switch is turned off
	 * and authentication goes back to style NONE.
	 */
	public void clear() {
		setMasterSwitchEnabled(false);
		setMailServer(new MailServer("localhost", 25));
		setMailAuthentication(MailAuthentication.DEFAULT_MAIL_AUTHENTICATION);
		setFrom(new From(From.DEFAULT_NAME, From.DEFAULT_EMAIL));
		setRecipients(new Recipients());
	}
}
