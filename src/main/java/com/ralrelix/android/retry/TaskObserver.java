package com.ralrelix.android.retry;

public interface TaskObserver {
	/**
	 * BackoffTask multiplies the jitter step by this value.
	 */
	public abstract float getRatio(); //XXX Bad name... IHMO
	
	/**
	 * Called after run requests and failure-count changes.
	 */
	public abstract void onStateChanged();
}
