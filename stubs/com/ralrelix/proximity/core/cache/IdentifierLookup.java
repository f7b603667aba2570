// Proximity SDK stand-in: the transmitter identifier each known payload or lookup key stands for.
package com.ralrelix.proximity.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IdentifierLookup {
	private static final IdentifierLookup instance = new IdentifierLookup();
	final Map<String, String> identifiers = new ConcurrentHashMap<String, String>();

	public static IdentifierLookup getInstance() {
		return instance;
	}

	public String getIdentifier(String payload) {
		return payload == null ? null : identifiers.get(payload);
	}
}
