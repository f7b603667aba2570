// Proximity SDK stand-in: reads a sighting from an advertisement packet of one format.
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.proximity.core.bluetooth.AdvertisementPacket;

public interface SightingParser {
	Sighting parse(AdvertisementPacket packet, int rssi);
}
