package com.pellevex.decimator.view.ui;

import com.pellevex.decimator.util.DecimatorLogger;

import java.util.logging.Logger;

/**
 * Sets up logging through DecimatorLogger according to whether the code runs from a jar or a
 * classes folder.
 */
public class DecimatorLoggingSupport
{
	private static Logger _logger = DecimatorLogger.getLogger(DecimatorLoggingSupport.class.getName());
	
	/**
	 * Determines whether or not this class is running
	 * from a classes folder or from within a runnable jar.
	 */
	public static boolean runningFromWithinJar()
	{
		String className = DecimatorLoggingSupport.class.getName().replace('.', '/');
		// A class loaded from a jar has a resource URL beginning with "jar:"; from a directory it
		// is typically "file:".
		String classJar =  DecimatorLoggingSupport.class.getResource("/" + className + ".class").toString();
		if(classJar.startsWith("jar:")) 
		{
		    return true;
		}
		return false;
	}
	
	public static void init()
	{
		// Switches everything off first so the enable calls start from a known state.
		turnOffAllLogging();
		turnOnAllLogging();
	}
	
	public static void turnOffAllLogging()
	{
		DecimatorLogger.turnOffAllLogging();
	}
	
	public static void turnOnAllLogging()
	{
		// Global logging
		DecimatorLogger.enableGlobalLogging();
		
		// Console logging
		// Only enable console logging when running locally (and not from within a runnable jar)
		if (!runningFromWithinJar())
		{
			_logger.info("Enabling console logging");
			DecimatorLogger.enableConsoleLogging();
		}
		
		// File logging
		DecimatorLogger.enableFileLogging();
	}
}
