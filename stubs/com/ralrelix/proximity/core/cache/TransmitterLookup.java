// Proximity SDK stand-in: the known transmitters by identifier.
package com.ralrelix.proximity.core.cache;

import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TransmitterLookup {
	private static final TransmitterLookup instance = new TransmitterLookup();
	final Map<String, TransmitterInternal> transmitters = new ConcurrentHashMap<String, TransmitterInternal>();

	public static TransmitterLookup getInstance() {
		return instance;
	}

	public TransmitterInternal getTransmitter(String identifier) {
		return identifier == null ? null : transmitters.get(identifier);
	}
}
