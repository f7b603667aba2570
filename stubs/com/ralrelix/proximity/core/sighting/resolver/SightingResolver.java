// Proximity SDK stand-in: one way of resolving a sighting; true when it took the sighting.
package com.ralrelix.proximity.core.sighting.resolver;

import com.ralrelix.proximity.core.sighting.Sighting;

public interface SightingResolver {
	boolean resolve(Sighting sighting, String rUuid);
}
