// Proximity SDK stand-in: job that gets a push registration id from the push registrar and keeps it.
package com.ralrelix.internal.push;

import android.content.Context;

import com.ralrelix.android.retry.PeriodicTask;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.KeyValueStore;

import java.util.concurrent.Callable;

public final class PushManager extends PeriodicTask {
	private final KeyValueStore preferences;
	private final Callable<String> registrar;

	public PushManager(KeyValueStore store, Clock clock, KeyValueStore preferences, Context context, Callable<String> registrar) {
		super(store, clock, "PushManager");
		this.preferences = preferences;
		this.registrar = registrar;
	}

	public void register() {
		requestRun();
	}

	public String getToken() {
		return preferences.getString("push_token");
	}

	@Override
	public void doWork() throws Exception {
		preferences.putString("push_token", registrar.call());
	}
}
