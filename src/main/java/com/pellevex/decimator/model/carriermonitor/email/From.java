/*
 * Sender identity for outgoing mail, a display name and an address, set only through the
 * constructor and read back unchanged.
 */
package com.pellevex.decimator.model.carriermonitor.email;

public class From {
	public static final String DEFAULT_NAME = "Decimator";
	public static final String DEFAULT_EMAIL = "";
	
	private String _name = DEFAULT_NAME;
	private String _email = DEFAULT_EMAIL;
	
	public From(String name,
			    String email) {
		_name = name;
		_email = email;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getEmail() {
		return _email;
	}
}
