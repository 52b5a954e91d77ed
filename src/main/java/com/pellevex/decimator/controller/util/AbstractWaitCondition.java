package com.pellevex.decimator.controller.util;

/**
 * Lets a subclass block its own thread in pause() until another thread calls resume().
 */
public abstract class AbstractWaitCondition
{
	//
	// The "control" variable
	//
	private boolean _paused = false;
		
	// 
	// The object used to lock on
	//
	private final Object _lock = new Object();

	protected final void pause()
	{
		// Obtain the lock
		synchronized (_lock)
		{
			// It is critical this is set before doing a wait
			_paused = true;
			
			// Loops on the flag so a spurious wakeup does not end the pause.
			while (_paused)
			{
				// Interrupts are swallowed and waiting continues, so only resume() ends a pause.
				try 
				{    
					// Calling wait will set the executing thread to 
					// sleep until notify is called
			        _lock.wait(); 
			    }
				catch (InterruptedException e) 
				{    
					// We don't care about interruptions here			        
					e.printStackTrace();
				}			   
			}
		}
	}

	protected final void resume()
	{
		// Obtain the lock
		synchronized (_lock)
		{
			_paused = false;
			// Wakes only one waiter; with several threads paused, the others stay blocked.
			_lock.notify();
		}
		
	}	
}
