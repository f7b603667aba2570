// Proximity SDK stand-in: hears arrivals at, sightings of and departures from beacon fences.
package com.ralrelix.proximity;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;

public interface VisitListener {
	void didArrive(InternalBeaconFenceVisit visit);

	void receivedSighting(Sighting sighting, InternalBeaconFenceVisit visit);

	void didDepart(InternalBeaconFenceVisit visit);
}
