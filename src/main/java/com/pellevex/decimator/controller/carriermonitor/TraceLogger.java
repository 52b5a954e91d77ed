package com.pellevex.decimator.controller.carriermonitor;

import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.util.DecimatorLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A utility class for logging trace data to log files.
 */
public class TraceLogger {
    
    /**
     * The pattern "yyyy_MM_dd_HH_mm_ss_SSS" is the day directory name joined to a trace file name
     * with "_", so getSortedTraceDates can rebuild a full timestamp from the two parts.
     * SimpleDateFormat is not thread-safe, and these shared instances are used both by the caller
     * and by the logging pool threads.
     */
    public static final SimpleDateFormat YEAR_MONTH_DAY_HOUR_MIN_SEC_MS_FORMATTER = 
        new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
    
    /**
     * Names the per-day log directories, for example "2020_03_07".
     * purgeLogFileDirectoryForOldLogFiles parses directory names back with this same pattern.
     */
    public static final SimpleDateFormat YEAR_MONTH_DAY_FORMATTER = 
        new SimpleDateFormat("yyyy_MM_dd");
    /**
     * Trace file names hold only the time of day, with millisecond precision, for example
     * "14_05_09_123". Two traces logged in the same millisecond into the same directory would get
     * the same name. The logging pool threads share it with the caller, so it is used under its own
     * lock.
     */
    private static final SimpleDateFormat HOUR_MIN_SEC_MS_FORMATTER = 
        new SimpleDateFormat("HH_mm_ss_SSS");
    
    private static final String FILE_NAME_EXTENSION = ".csv";
    
    public static final String VALUE_TOKEN = ",";
    
    private static final String TRACE_DIR_NAME = "trace";
    
    /**
     * An executor with a pool of ten threads used for logging traces to file.
     */
    private static final ExecutorService TRACE_LOGGING_THREAD_EXECUTOR = 
        Executors.newFixedThreadPool(10);
    
    private static final Logger _logger = DecimatorLogger.getLogger(TraceLogger.class.getName());
    
    /**
     * Logs the power levels of the given trace to a trace log file that resides in the dated
     * log directory built from <code>baseLogDirectoryPath</code> and <code>subLogDirName</code>.
     * The trace log file is written and closed asynchronously on the trace logging executor.
     * 
     * @param baseLogDirectoryPath The directory for where the log files are placed BEFORE
     *      the <code>subLogDirName</code> is appended to it for where the traces are actually
     *      placed.
     *      
     * @param subLogDirName The sub-directory name to append to the <code>baseLogDirectoryPath</code>
     *       for where this trace is inteneded to be placed.
     *      
     * @param trace The trace to log.
     * 
     * @return The log directory and the date under which the trace was logged.
     */
    public static LogInfo logTrace(final String baseLogDirectoryPath, final String subLogDirName, 
            final Trace trace) {
        
        // One Date serves as both the directory date and the file name, so the returned LogInfo
        // can find the file again through getTraceLogFile.
        final Date date = new Date();
        final File logDir = getBaseLogDir(baseLogDirectoryPath, date, subLogDirName);
        TraceLogger.logTrace(logDir, date, trace);
        return new LogInfo(logDir, date);
    }

    /**
     * Gets the dated log directory for the given sub-directory name.
     * @param baseLogDirectoryPath
     * @param date
     * @param subLogDirName
     * @return The <link>File</link> object for the dated log directory, or null if no base
     *      log directory path is given.
     */
    private static File getBaseLogDir(final String baseLogDirectoryPath, final Date date,
            final String subLogDirName) {
        
        File logDir = null;
        // A null or blank base path means logging is off, and callers must handle the null result.
        if ((baseLogDirectoryPath != null) && (baseLogDirectoryPath.trim().length() > 0)) {
            final String baseLogDirDayName = YEAR_MONTH_DAY_FORMATTER.format(date);
            final String fullLogDirPath = baseLogDirectoryPath + "/" + baseLogDirDayName + "/" + subLogDirName;
            logDir = new File(fullLogDirPath);
        }
        return logDir;
    }
    
    /**
     * @param baseLogDirectoryPath The directory for where the log files are placed BEFORE
     *      the <code>subLogDirName</code> is appended to it for where the traces are actually
     *      placed.
     * @param logSubDirName The sub-directory name to append to the <code>baseLogDirectoryPath</code>
     *       for where this trace is inteneded to be placed.
     * @param traceDate
     * @return The trace log file for the given date, or null if no base log directory path is given.
     */
    public static File getTraceLogFile(final String baseLogDirectoryPath, final String logSubDirName,
            final Date traceDate) {
        
        File traceLogFile = null;
        final File baseLogDir = getBaseLogDir(baseLogDirectoryPath, traceDate, logSubDirName);
        if (baseLogDir != null) {
            final File traceDir = new File(baseLogDir, TRACE_DIR_NAME);
            final String traceLogFileName = getFileNameOnly(traceDate);
            traceLogFile = new File(traceDir, traceLogFileName);
        }
        return traceLogFile;
    }
    

    /**
     * Lists the trace timestamps in the day directory of traceDate, in ascending order, ready for
     * getClosest. Files whose names do not parse are logged and skipped.
     */
    public static ArrayList<Date> getSortedTraceDates(final String baseLogDirectoryPath, 
            final String logSubDirName, final Date traceDate) {
        
        final String baseLogDirName = YEAR_MONTH_DAY_FORMATTER.format(traceDate);
        final ArrayList<Date> traceDates = new ArrayList<Date>();
        final File baseLogDir = getBaseLogDir(baseLogDirectoryPath, traceDate, logSubDirName);
        final File traceDir = new File(baseLogDir, TRACE_DIR_NAME);
        if (traceDir.exists()) {
            final String[] fileNames = traceDir.list();
            for (String fileName : fileNames) {
                // split takes a regular expression, so the "." in ".csv" matches any character.
                // This works for names produced by getFileNameOnly.
                final String[] tokens = fileName.split(FILE_NAME_EXTENSION);
                if (tokens.length > 0) {
                    final String dateStr = tokens[0];
                    try {
                        final String dateNameStr = baseLogDirName + "_" + dateStr;
                        // Only a time is stored in the file name, so the day directory name is put
                        // in front of it to get a complete date.
                        final Date date = YEAR_MONTH_DAY_HOUR_MIN_SEC_MS_FORMATTER.parse(dateNameStr);
                        traceDates.add(date);
                    } catch (ParseException e) {
                        _logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
        }
        Collections.sort(traceDates);
        return traceDates;
    }
    
    public static File getTraceFile(final String baseLogDirectoryPath, final String logSubDirName,
            final Date traceDate) {
        
        File file = null;
        final File baseLogDirectory = new File(baseLogDirectoryPath);
        if (baseLogDirectory.exists()) {
            final File baseLogDir = getBaseLogDir(baseLogDirectoryPath, traceDate, logSubDirName);
            if (baseLogDir.exists()) {
                final File traceLogDir = new File(baseLogDir.getAbsolutePath(), TRACE_DIR_NAME);
                if (traceLogDir.isDirectory()) {
                    final String fileName = getFileNameOnly(traceDate);
                    final File traceFile = new File(traceLogDir.getAbsolutePath(), fileName);
                    if (traceFile.exists()) {
                        file = traceFile;
                    }
                }
            }
        }
        
        return file;
    }
    
    /**
     * The list must be sorted ascending and must not be empty, otherwise get throws. On a tie
     * between the neighbours, the later date wins.
     */
    public static Date getClosest(final List<Date> sortedTraceDates, final Date traceDate) {
        Date closest = null;
        final int index = Collections.binarySearch(sortedTraceDates, traceDate);
        if (index >= 0) {
            closest = sortedTraceDates.get(index);
        } else {
            // binarySearch returns -(insertion point) - 1 when there is no exact match. For
            // example, -3 means insertion point 2.
            final int exactInsertionPoint = -index - 1;
            if (exactInsertionPoint == 0) {
                closest = sortedTraceDates.get(exactInsertionPoint);
                
            } else if (exactInsertionPoint == sortedTraceDates.size()) {
                closest = sortedTraceDates.get(exactInsertionPoint - 1);
                
            } else {
                final Date previousDate = sortedTraceDates.get(exactInsertionPoint - 1);
                final Long previousDifferenceMs = Math.abs(traceDate.getTime() - previousDate.getTime());
                final Date possibleClosest = sortedTraceDates.get(exactInsertionPoint);
                final Long possibleClosestDifferenceMs = 
                    Math.abs(traceDate.getTime() - possibleClosest.getTime());
                if (previousDifferenceMs < possibleClosestDifferenceMs) {
                    closest = previousDate;
                } else {
                    closest = possibleClosest;
                }
            }
        }
        return closest;
    }
    
    private static String getFileNameOnly(final Date date) {
        synchronized (HOUR_MIN_SEC_MS_FORMATTER) {
            return HOUR_MIN_SEC_MS_FORMATTER.format(date) + FILE_NAME_EXTENSION;
        }
    }
    
    /**
     * Checks the base log directory for any old log directories. If any are found to be greater
     * than the carrier monitor's Log File Lifespan setting, then that log directory is purged.
     */
    public static void purgeLogFileDirectoryForOldLogFiles(CarrierMonitorModel cmModel) {
    	//Get base log directory.
    	String logDirectory = cmModel.getLogDirectory();
    	//If base log directory is null, don't do anything.
    	if(logDirectory != null) {
    		//Get the carrier monitor's log file lifespan setting.
    		int lifeSpanDays = cmModel.getLogFileLifespan();
    		//If user has the log file lifespan set to zero, don't do anything.
    		if(lifeSpanDays > 0) {
	    		//We'll purge old log directories only at midnight.
	    		Calendar calendar = Calendar.getInstance();
	    		// HOUR_OF_DAY ranges from 0 to 23, so the purge runs on every call made during the
	    		// hour after midnight.
	    		int hour = calendar.get(Calendar.HOUR_OF_DAY);
	    		//If it is not midnight, don't do anything.
	    		if(hour == 0 || hour == 24) {
		    		//Get todays date so we can compare each old log directory to today.
		    		Date today = new Date();
	    			//Get a list of all directories in the base log directory.
	    			File baseDir = new File(logDirectory);
	    			// list returns null if the base directory is blank, missing or unreadable; there
	    			// is then nothing to purge.
	    			String[] dirNames = baseDir.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return new File(dir, name).isDirectory();
						}
					});
	    			//Loop through each of these directories.
	    			for(String fileNameStr : (dirNames != null) ? dirNames : new String[0]) {
	    				try {
	    					//Check if each directory name is a date.
	    					Date logDirectoryDate = YEAR_MONTH_DAY_FORMATTER.parse(fileNameStr);
	    					//If it is called a date, then we should be able to calculate the
	    					//difference between it and todays date and find how many days old it is.
	    					long msDiff = today.getTime() - logDirectoryDate.getTime();
	    					// Integer days are rounded down from the milliseconds since the
	    					// directory's midnight. With a lifespan of 7, a directory is removed
	    					// once it is 8 or more whole days old.
	    					long daysOld = msDiff / (1000 * 60 * 60 * 24);
	    					if(daysOld > lifeSpanDays) {
	    						File oldDir = new File(logDirectory, fileNameStr);
	    						_logger.info("Purging log directory [" + oldDir.getAbsolutePath() +
	    								"] since it's " + daysOld + " days old. CM maintains only " +
	    								lifeSpanDays + " days worth of log data.  Edit the Log File " +
	    										"Lifespan setting on the CARRIER MONITOR menu to change " +
	    										"this setting.");
	    						//At this point, we've determined that this directory has to be purged.
	    						deleteFolder(oldDir);
	    					}
	    				} catch (Exception e) {
	    					//If an exception occurs, ignore it. If the name of this item can't be
	    					//parsed into a date, then go onto the next one.
	    				}
	    			}
	    		}
    		}
    	}
    }
    
    //Recursively deletes everything from the given folder and all its sub-folders.
    public static void deleteFolder(File folder) {
	    // listFiles returns null when the folder does not exist or is not a directory. Delete
	    // failures are not reported.
	    File[] files = folder.listFiles();
	    if(files != null) { //file exists
	        for(File f: files) {
	             if(f.isDirectory()) {
	                deleteFolder(f);
	            } else {
	                f.delete();
	            }
	        }
	    }
	    folder.delete();
	}
    
    /**
     * Logs a trace to a file in the given log directory.
     * 
     * @param baseLogDir
     * @param logDate 
     * @param trace
     */
    private static void logTrace(final File baseLogDir, final Date logDate, final Trace trace) {
        
        if (baseLogDir != null) {
        
            // The trace is read on a pool thread after this method returns, so the caller must not
            // change the Trace afterwards.
            TRACE_LOGGING_THREAD_EXECUTOR.execute(new Runnable() {
                
                @Override
                public void run() {
                    BufferedWriter bufferedWriter = null;
                    FileWriter fileWriter = null;
                    try {
                        final String lineSeparator = 
                            System.getProperty("line.separator");
                        
                        final StringBuffer fileContentBuffer = new StringBuffer();
                        final int numPoints = trace.getNumPoints();
                        Frequency firstFreq  = null;
                        for (int i = 0; i < numPoints; i++) {
                            final TracePoint tracePoint = trace.getTracePoint(i);
                            final Frequency frequency = tracePoint.getFrequency();
                             final Power power = tracePoint.getPower();
                            // File format: line 1 is the first frequency and power, line 2 is the
                            // frequency step and power, and later lines hold only ",power".
                            // TraceReader reconstructs frequencies on the assumption that points
                            // are evenly spaced.
                            if (i == 0) {
                                fileContentBuffer.append(frequency.getValueHz());
                                firstFreq = frequency;
                                
                            } else if (i == 1) {
                                // Storing the frequency difference between each point is significantly
                                // more efficient than storing the frequency of each point. We use
                                // the frequency of the first point as a "base" and then add to that
                                // the calculated difference described once (present on second line 
                                // of the file).
                                fileContentBuffer.append(frequency.getValueHz() - firstFreq.getValueHz());
                            }
                            fileContentBuffer.append(VALUE_TOKEN);
                            fileContentBuffer.append(power.toOutputString());
                            fileContentBuffer.append(lineSeparator);
                        }
                        
                        final File traceDir = new File(baseLogDir, TRACE_DIR_NAME);
                        // Creates the dated directory and the trace subdirectory on first use.
                        traceDir.mkdirs();
                        final String traceLogFileName = getFileNameOnly(logDate);
                        final File traceLogFile = new File(traceDir, traceLogFileName);
                        fileWriter = new FileWriter(traceLogFile);
                        bufferedWriter = new BufferedWriter(fileWriter);
                        final String fileContent = fileContentBuffer.toString();
                        bufferedWriter.write(fileContent);
                        
                    } catch(Exception e) {
                        _logger.log(Level.SEVERE, e.getMessage(), e);
                        
                    } finally {
                        try {
                            if (bufferedWriter != null) {
                                bufferedWriter.close();
                            }
                        } catch(Exception e) {}
                        
                        try {
                            if (fileWriter != null) {
                                fileWriter.close();
                            }
                        } catch(Exception e) {}
                    }
                }
            });
        }
    }
}
