// Proximity SDK stand-in: a location fix.
package com.ralrelix.proximity.core.location;

import android.location.Location;

public final class GeoFix {
	private final Location location;

	public GeoFix(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getAccuracy() {
		return location.getAccuracy();
	}

	public long getFixTime() {
		return location.getTime();
	}
}
