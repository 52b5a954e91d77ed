package com.pellevex.decimator.controller.util;

/**
 * Utilities associated with thread.
 */
public class ThreadUtilities
{
	/**
	 * Static utilities only; not instantiable.
	 */
	private ThreadUtilities()
	{
		
	}
	
	/**
	 * Execute the provided {@link Runnable} object in a separate thread.
	 * 
	 * @param runnable  the {@link Runnable} object to execute 
	 * @param threadName  a meaningful thread name
	 */
	public static void execute(Runnable runnable, String threadName)
	{
		Thread worker = new Thread(runnable, threadName);
		// Sets normal priority explicitly instead of inheriting the creator's priority.
		worker.setPriority(Thread.NORM_PRIORITY);
		worker.start();		
	}
}
