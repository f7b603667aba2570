// Proximity SDK stand-in: holds the app's context for the SDK.
package com.ralrelix.proximity.core.app;

import android.content.Context;

public final class ProximityAppContext {
	private static final ProximityAppContext instance = new ProximityAppContext();
	private volatile Context context;

	public static ProximityAppContext getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}
}
