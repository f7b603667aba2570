// Proximity SDK stand-in for the location client: gives the device's last known network fix while started.
package com.zalsavo.faar.service.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ralrelix.proximity.core.location.GeoFix;
import com.ralrelix.proximity.core.location.LocationProvider;

public final class LocationClientService implements LocationProvider {
	private final Context context;
	private volatile boolean started;

	public LocationClientService(Context context) {
		this.context = context;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	@Override
	public GeoFix getLastGeoFix() {
		try {
			Location l = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return started && l != null ? new GeoFix(l) : null;
		} catch (SecurityException e) {
			return null;
		}
	}
}
