/*
 * Keeps a time-stamped list of error strings, with adding, clearing and HTML rendering all
 * synchronized on the instance so they never interleave.
 */
package com.pellevex.decimator.model.errorlog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The errors the card reported in this session, with the time each arrived.
 */
public class ErrorLog {
	private final List<String> _entries = new ArrayList<>();

	public synchronized void add(String error) {
		_entries.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "  " + error);
	}

	public synchronized void clear() {
		_entries.clear();
	}

	public synchronized String toHtmlString() {
		StringBuilder html = new StringBuilder("<html>");
		for (String entry : _entries) {
			// Ampersands are escaped first, so the entities added by the later replacements are
			// not escaped again; each entry ends with a line break.
			html.append(entry.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("<br>");
		}
		return html.append("</html>").toString();
	}
}
