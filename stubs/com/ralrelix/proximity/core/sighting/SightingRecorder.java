// Proximity SDK stand-in: keeps the latest sightings each receiver made, for diagnostics.
package com.ralrelix.proximity.core.sighting;

import java.util.ArrayDeque;
import java.util.Deque;

public final class SightingRecorder {
	private static final SightingRecorder instance = new SightingRecorder();
	private final Deque<String> recent = new ArrayDeque<String>();

	public static SightingRecorder getInstance() {
		return instance;
	}

	public synchronized void record(Sighting sighting, String receiverUuid) {
		recent.addFirst(receiverUuid + " " + sighting.getPayload() + " " + sighting.getRssi());
		if (recent.size() > 100) {
			recent.removeLast();
		}
	}
}
