// Proximity SDK stand-in: the app hears place entries and exits.
package com.ralrelix.android;

public interface PlaceEventListener {
	void onEntry(Place place, long entryTime);

	void onExit(Place place, long entryTime, long exitTime);
}
