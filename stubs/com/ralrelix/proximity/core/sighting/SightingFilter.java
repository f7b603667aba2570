// Proximity SDK stand-in: compresses a sighting that repeats the last one kept for its payload.
package com.ralrelix.proximity.core.sighting;

import java.util.HashMap;
import java.util.Map;

public final class SightingFilter {
	private final Map<String, Integer> lastRssi = new HashMap<String, Integer>();

	/** Returns the sighting, or null when it has the same payload and signal as the last one kept. */
	public synchronized Sighting filter(Sighting sighting) {
		Integer last = lastRssi.put(sighting.getPayload(), sighting.getRssi());
		return last != null && last == sighting.getRssi() ? null : sighting;
	}
}
