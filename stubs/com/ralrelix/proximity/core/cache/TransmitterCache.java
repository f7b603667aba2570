// Proximity SDK stand-in: files a resolved transmitter under a payload or lookup key in the lookups.
package com.ralrelix.proximity.core.cache;

import com.ralrelix.proximity.impl.TransmitterInternal;

public final class TransmitterCache {
	public void put(TransmitterInternal transmitter, String key) {
		IdentifierLookup.getInstance().identifiers.put(key, transmitter.getIdentifier());
		TransmitterLookup.getInstance().transmitters.put(transmitter.getIdentifier(), transmitter);
	}
}
