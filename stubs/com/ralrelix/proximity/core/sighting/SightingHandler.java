// Proximity SDK stand-in: takes a sighting resolved to its transmitter.
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.proximity.impl.TransmitterInternal;

public interface SightingHandler {
	void handle(Sighting sighting, TransmitterInternal transmitter);
}
