// Proximity SDK stand-in: holds the app's communication listeners (communications come from push, which
// this stand-in host does not have, so none are delivered).
package com.ralrelix.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommunicationManager {
	private static final CommunicationManager instance = new CommunicationManager();
	private final List<CommunicationListener> listeners = new CopyOnWriteArrayList<CommunicationListener>();

	public static CommunicationManager getInstance() {
		return instance;
	}

	public void addListener(CommunicationListener listener) {
		listeners.add(listener);
	}

	public void removeListener(CommunicationListener listener) {
		listeners.remove(listener);
	}
}
