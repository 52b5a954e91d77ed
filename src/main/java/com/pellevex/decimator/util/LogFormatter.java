/*
 * Formats a log record as a single line: its own timestamp, its level, the message, the source
 * class and method, and the thread ID, followed by any stack trace.
 */
package com.pellevex.decimator.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter
{
	private SimpleDateFormat _sdf =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
   static final String lineSep = System.getProperty("line.separator");

	public String format (LogRecord record)
	{
      StringBuffer buf = new StringBuffer(180);
		// Uses the record's creation time on a 24-hour clock. The level follows with no space, as
		// in "…00.123INFO: msg (pkg.Cls-run) [1]".
		buf.append(_sdf.format(new java.util.Date(record.getMillis())));
		buf.append(record.getLevel());
		buf.append(": ");
      buf.append(formatMessage(record));
      buf.append(" (");
		buf.append(record.getSourceClassName());
		buf.append('-');
		buf.append(record.getSourceMethodName());
		buf.append(")");
      buf.append(" [");
      buf.append(record.getThreadID());
      buf.append("]");
      // Uses the platform line separator, so line endings match the host system.
      buf.append(lineSep);
      
      Throwable throwable = record.getThrown();
      // The stack trace starts on the line after the record's line.
      if (throwable != null)
      {
         StringWriter stringWriter = new StringWriter();
         throwable.printStackTrace(new PrintWriter(stringWriter, true));
         buf.append(stringWriter.toString());
      }
      
		return buf.toString();
	}
}
