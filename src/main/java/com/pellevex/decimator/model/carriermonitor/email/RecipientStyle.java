package com.pellevex.decimator.model.carriermonitor.email;

/**
 * Each email recipient can have one of two "styles".
 * <ul>
 *   <li>Simple Text
 *   <li>Rich HTML Report
 * </ul>
 * <p>
 * The style specifies what the contents of the email look like for that 
 * particular  recipient.
 */
public enum RecipientStyle {
	/**
	 * Display strings are what convert parses, so renaming one changes accepted input.
	 */
	SIMPLE_TEXT(0) {
		public String toString() {
			return "Simple Text";
		}
	},
	RICH_HTML_REPORT(1) {
		public String toString() {
			return "Rich HTML Report";
		}
	};
	
	/**
	 * Explicit codes 0 and 1 keep stored values stable if constants are reordered.
	 */
	private final int _value;
	private RecipientStyle(int value) {
		_value = value;
	}
	
	public int getValue() {
		return _value;
	}
	
	/**
	 * Unknown strings yield null; null input throws NullPointerException.
	 */
	public static RecipientStyle convert(String string) {
		RecipientStyle recipientStyle = null;
		if (string.equalsIgnoreCase(SIMPLE_TEXT.toString())) {
			recipientStyle = SIMPLE_TEXT;
		} else if (string.equalsIgnoreCase(RICH_HTML_REPORT.toString())) {
			recipientStyle = RICH_HTML_REPORT;
		}
		return recipientStyle;
	}
}
