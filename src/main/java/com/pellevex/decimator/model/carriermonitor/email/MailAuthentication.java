/*
 * Mail login settings: the chosen AuthenticationStyle plus separate username and password pairs
 * for SSL and TLS, all fixed at construction because every field is final.
 * DEFAULT_MAIL_AUTHENTICATION is one shared instance with style NONE, and it can be handed to any
 * number of EmailModel objects because none of its fields can change after it is built.
 */
package com.pellevex.decimator.model.carriermonitor.email;

public class MailAuthentication {
	public static final MailAuthentication DEFAULT_MAIL_AUTHENTICATION = new MailAuthentication(AuthenticationStyle.NONE, "", "", "", "");

	private final AuthenticationStyle authenticationStyle;

	private final String sslUsername;
	private final String sslPassword;

	private final String tlsUsername;
	private final String tlsPassword;

	public MailAuthentication(AuthenticationStyle authenticationStyle,
							  String sslUsername,
							  String sslPassword,
							  String tlsUsername,
							  String tlsPassword) {

		this.authenticationStyle = authenticationStyle;
		this.sslUsername = sslUsername;
		this.sslPassword = sslPassword;
		this.tlsUsername = tlsUsername;
		this.tlsPassword = tlsPassword;
	}

	public AuthenticationStyle getAuthenticationStyle() {
		return authenticationStyle;
	}

	public String getSslUsername() {
		return sslUsername;
	}

	public String getSslPassword() {
		return sslPassword;
	}

	public String getTlsUsername() {
		return tlsUsername;
	}

	public String getTlsPassword() {
		return tlsPassword;
	}
}
