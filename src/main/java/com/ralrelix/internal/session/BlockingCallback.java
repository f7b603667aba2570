/*
 * Turns an asynchronous ServiceCallback into a blocking call. getResult waits on this object's
 * monitor until success or failure sets done, then returns the value or throws an Exception that
 * carries the status code and message.
 */
package com.ralrelix.internal.session;

import com.zalsavo.faar.service.ServiceCallback;

public final class BlockingCallback<T> implements ServiceCallback<T>
{
	private boolean done;
	private Exception failure;
	private T result;
	
	@Override
	public final synchronized void success(T value)
	{
		this.result = value;
		this.done = true;
		notifyAll();
	}
	
	@Override
	public final synchronized void failure(int statusCode, String message)
	{
		this.failure = new Exception("Failed - status code: " + statusCode + "   error message: " + message);
		this.done = true;
		notifyAll();
	}
	
	public final synchronized T getResult() throws Exception
	{
		// The loop handles spurious wakeups and returns at once if the callback has already
		// completed.
		while (!this.done)
		{
			this.wait();
		}
		
		if (this.failure != null)
		{
			throw failure;
		}
		
		return this.result;
	}
}
