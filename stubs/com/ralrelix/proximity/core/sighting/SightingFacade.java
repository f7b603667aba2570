// Proximity SDK stand-in: takes sightings in, buffers and uploads them.
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.proximity.ProximityCallback;

public interface SightingFacade {
	void receiveSighting(Sighting sighting);

	long getPendingCount();

	void uploadSightings(ProximityCallback<Void> callback);
}
