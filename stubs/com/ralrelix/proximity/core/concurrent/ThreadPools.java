// Proximity SDK stand-in: the SDK's background executors.
package com.ralrelix.proximity.core.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {
	private static final ExecutorService defaultExecutor = Executors.newCachedThreadPool();

	public static Executor getDefaultExecutor() {
		return defaultExecutor;
	}

	public static ExecutorService getNamedExecutor(final String name) {
		return Executors.newSingleThreadExecutor(r -> new Thread(r, name));
	}
}
