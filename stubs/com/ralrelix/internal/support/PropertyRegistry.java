// Proximity SDK stand-in: the session's properties; listeners hear each value put under their key.
package com.ralrelix.internal.support;

import com.ralrelix.internal.protocol.RegistrationProperties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PropertyRegistry {
	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();
	private final Map<String, List<KeyValueListener>> listeners = new ConcurrentHashMap<String, List<KeyValueListener>>();
	private volatile boolean enabled;

	public void addListener(KeyValueListener listener, String key) {
		if (!listeners.containsKey(key)) {
			listeners.put(key, new CopyOnWriteArrayList<KeyValueListener>());
		}
		listeners.get(key).add(listener);
	}

	public void put(String key, Object value) {
		values.put(key, value);
		if (listeners.containsKey(key)) {
			for (KeyValueListener listener : listeners.get(key)) {
				listener.onEntry(key, value);
			}
		}
	}

	public RegistrationProperties getUser() {
		Object value = values.get("Registration_Properties");
		return value instanceof RegistrationProperties ? (RegistrationProperties) value : null;
	}

	public boolean hasUser() {
		return getUser() != null && getUser().getUserName() != null;
	}

	public boolean isRegistered() {
		return getUser() != null && getUser().registered();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
