/*
 * Configures java.util.logging for the application by attaching handlers to the root logger, so
 * any logger from getLogger that uses parent handlers writes through them. Console and file
 * handlers share one formatter that writes a single line per record. enableFileLogging picks the
 * log directory from the decimator.log.dir system property, or else from the user home, and then
 * opens a rotating FileHandler there. getFileLogDirectory stays null until that setup has run.
 * turnOffAllLogging resets the LogManager and turns off the global logger.
 */
package com.pellevex.decimator.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class DecimatorLogger
{
   private static final String LOG_NAME = "logName";
   private static final SimpleDateFormat DF = new SimpleDateFormat("yyyy/MM/dd_hh:mm:ss.SSS");
   /**
    * Writes the current time rather than the record's own timestamp, then the message, the source
    * class and method, and the level. A thrown exception replaces the closing newline with a
    * newline, a tab and the full stack trace.
    */
   private static final Formatter FORMATTER = new Formatter() {
                public String format(LogRecord record)
                {
                    StringBuffer buf = new StringBuffer(1000);
                    buf.append(DF.format(new Date()));
                    buf.append(' ');
                    buf.append(formatMessage(record));
                    buf.append("  ");
                    buf.append(record.getSourceClassName() + "." + record.getSourceMethodName());
                    buf.append(' ');
                    buf.append(record.getLevel());
                    if (record.getThrown() != null)
                    {
                        buf.append('\n');
                        buf.append('\t');
                        StringWriter sw = new StringWriter();
                        record.getThrown().printStackTrace(new PrintWriter(sw));
                        buf.append(sw.toString());
                    }
                    else
                        buf.append('\n');
                    return buf.toString();
                }
           };
   private static ConsoleHandler CONSOLE_HANDLER;
   private static FileHandler FILE_HANDLER;
   private static File  logDir;


   public static Logger getLogger(String name)
   {
       Logger logger = Logger.getLogger(name);
       // Parent handlers are needed here because the console and file handlers live only on the
       // root logger.
       logger.setUseParentHandlers(true);
       return logger;
   }


    public static void turnOffAllLogging()
    {
        removeAllLoggers();
        disableGlobalLogging();
    }


    public static void removeAllLoggers()
    {
        // reset closes and removes every handler on every logger, so nothing is written until
        // console or file logging is enabled again.
        LogManager.getLogManager().reset();
    }


    public static void disableGlobalLogging()
    {
       Logger global = Logger.getLogger(java.util.logging.Logger.GLOBAL_LOGGER_NAME);
       global.setLevel(Level.OFF);
    }


    public static void enableGlobalLogging()
    {
       Logger global = Logger.getLogger(java.util.logging.Logger.GLOBAL_LOGGER_NAME);
       global.setLevel(Level.INFO);
       global.setUseParentHandlers(true);
    }


   public static void enableConsoleLogging()
   {
       // Initialize class's console handler.
       CONSOLE_HANDLER = new ConsoleHandler();
       CONSOLE_HANDLER.setFormatter(FORMATTER);
       // The empty name is the root logger. Each call adds another ConsoleHandler and replaces the
       // stored reference.
       Logger.getLogger("").addHandler(CONSOLE_HANDLER);
   }


    // Returns the directory where the jar file containing this class is located.
    public static File getJarDir()
    {
        File jarDir = null;
        try{
            // Converts the code-source location to a file through a URI and takes its parent, the
            // directory holding the jar or class root. Any exception leaves the result null.
            jarDir = new File(DecimatorLogger.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        } catch(Exception e) {
            System.out.println("ERROR: Could not get jar dir. " + e.getMessage());
        }
        return jarDir;
    }


   /*
       The order is as follows:
          1) Use system property "decimator.log.dir" ("." means a "Logs" directory beside the jar).
          2) Use user.home directory with directory name "<logName>Logs" (default "DecimatorUILogs").
   */
   public static void enableFileLogging()
   {
        boolean logConfigAttempted = false;

        // Try to read log dir from system prop.
        String propPath = System.getProperty("decimator.log.dir");
        if (propPath != null && propPath.length() > 0)
        {
            File logDirFromProps = null;

            // A value of "." means a "Logs" directory next to the jar. If the jar directory is
            // unknown, the result stays null and the user home is used.
            if (propPath.equals("."))
            {
                File jarDir = getJarDir();
                if (jarDir != null)
                {
                    String ljdPath = jarDir.getAbsolutePath();
                    logDirFromProps = new File(ljdPath, "Logs");
                }
            }
            else
            {
                logDirFromProps = new File(propPath);
            }

            // logDirFromProps stays null when "." is given and the jar directory cannot be found,
            // in which case the user home directory is used instead.
            if (logDirFromProps != null && logDirFromProps.exists())
            {
                enableFileLoggingFromWithinCode(logDirFromProps);
                logConfigAttempted = true;
            }
            if (!logConfigAttempted)
                System.out.println("WARNING: Could not open logging configuration file.  File not found. " + (logDirFromProps != null ? logDirFromProps.getAbsolutePath() : propPath));
            if (!logConfigAttempted)
                System.out.println("Logging to the user home directory");
            else
                System.out.println("SUCCESS: Logging configured from " + logDirFromProps.getAbsolutePath());
        }

        // This covers an unset or empty property, as well as a property whose directory was
        // missing.
        if (!logConfigAttempted)
        {
            File defaultLogDir = null;  // forces enableFileLoggingFromWithinCode() to put log files in "user.home" directory
            enableFileLoggingFromWithinCode(defaultLogDir);
        }
    }


   private static void enableFileLoggingFromWithinCode(File parentDir)
   {
       try
       {
           File logDir = null;

           // With the default name, the directory is DecimatorUILogs under user.home and the file
           // is decimatorui.log.
           String logName = PropertiesManager.instance().getProperty(LOG_NAME, "DecimatorUI");
           int logFileCount = 10;
           // These give up to 10 rotating files of about 50,000,000 bytes each. With a count above
           // one and no %g in the pattern, FileHandler adds the generation number to the file
           // name.
           int maxFileSize = 50000000;

           if (parentDir != null)
               logDir = parentDir;
           else  // Default log file location is user home
           {
               String userHome = System.getProperty("user.home");
               logDir = new File(userHome, logName + "Logs");
           }

           // mkdirs is required for the user-home default. If it fails, the failure shows up as
           // the IOException from FileHandler.
           logDir.mkdirs();

           // The directory is recorded before the handler opens, so it is reported even when
           // FileHandler then fails.
           DecimatorLogger.logDir = logDir;

           File logFile = new File(logDir.getAbsolutePath(), logName.toLowerCase()+".log");
           // The last argument, true, appends to existing log files instead of truncating them.
           FILE_HANDLER = new FileHandler(logFile.getAbsolutePath(), maxFileSize, logFileCount, true);
           FILE_HANDLER.setFormatter(FORMATTER);

           Logger.getLogger("").addHandler(FILE_HANDLER);
       }
       catch(SecurityException e) {
           e.printStackTrace();
       }
       catch(IOException e) {
           e.printStackTrace();
       }
    }
 
 
    public static File getFileLogDirectory()
    {
        return logDir;
    }
}
