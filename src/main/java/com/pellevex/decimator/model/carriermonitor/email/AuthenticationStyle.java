/*
 * Lists the mail authentication styles, each with an integer code from getValue and a display
 * label from toString that convert matches back to a style.
 */
package com.pellevex.decimator.model.carriermonitor.email;

public enum AuthenticationStyle {
	NONE(0) {
		public String toString() {
			return "None";
		}
	},
	SSL(1) {
		public String toString() {
			return "SSL";
		}
	},
	TLS(2) {
		public String toString() {
			return "TLS";
		}
	};

	private final int _value;
	private AuthenticationStyle(int value) {
		_value = value;
	}
	
	public int getValue() {
		return _value;
	}
	
	/**
	 * Matching ignores case, so "tls" gives TLS; unmatched text returns null and a null argument
	 * throws NullPointerException.
	 */
	public static AuthenticationStyle convert(String string) {
		AuthenticationStyle authenticationStyle = null;
		if (string.equalsIgnoreCase(NONE.toString())) {
			authenticationStyle = NONE;
		} else if (string.equalsIgnoreCase(SSL.toString())) {
			authenticationStyle = SSL;
		} else if (string.equalsIgnoreCase(TLS.toString())) {
			authenticationStyle = TLS;
		}
		return authenticationStyle;
	}
}
