/*
 * Host name and port of the outgoing mail server, fixed by the constructor; the public DEFAULT
 * constants name a default host and port.
 */
package com.pellevex.decimator.model.carriermonitor.email;

public class MailServer {
	public static final String DEFAULT_MAIL_SERVER = "localhost";
	public static final int DEFAULT_PORT = 25;
	
	private String _name = DEFAULT_MAIL_SERVER;
	private int _port = DEFAULT_PORT;
	
	public MailServer(String name, int port) {
		_name = name;
		_port = port;
	}
	
	public String getName() {
		return _name;
	}
	
	public int getPort() {
		return _port;
	}
}
