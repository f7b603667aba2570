// Proximity SDK stand-in: hears that a sighting was buffered.
package com.ralrelix.proximity.core.sighting;

public interface SightingListener {
	void onSightingStored();
}
