// Proximity SDK stand-in: the latest sighting waiting for each payload.
package com.ralrelix.proximity.core.cache;

import com.ralrelix.proximity.core.sighting.Sighting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlaceCache {
	private final Map<String, Sighting> sightings = new ConcurrentHashMap<String, Sighting>();

	public boolean contains(String payload) {
		return sightings.containsKey(payload);
	}

	public void add(Sighting sighting) {
		sightings.put(sighting.getPayload(), sighting);
	}

	public Sighting get(String key) {
		return sightings.get(key);
	}

	public void remove(String key) {
		sightings.remove(key);
	}
}
