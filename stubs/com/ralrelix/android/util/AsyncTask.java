// Proximity SDK stand-in: the SDK's own background task, run by the JobDispatcher.
package com.ralrelix.android.util;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask implements Runnable {
	private final AtomicBoolean running = new AtomicBoolean();

	public abstract String getName();

	public abstract void execute(AtomicBoolean isRunning) throws Exception;

	protected abstract void onSuccess();

	protected abstract void onError();

	public final boolean isRunning() {
		return running.get();
	}

	@Override
	public final void run() {
		running.set(true);
		boolean ok = false;
		try {
			execute(running);
			ok = true;
		} catch (Exception e) {
			// reported through onError
		} finally {
			running.set(false);
		}
		if (ok) {
			onSuccess();
		} else {
			onError();
		}
	}
}
