/*
 * Registers as a listener with LocationManager for each enabled provider, network first and then
 * GPS, and writes every non-null fix into the shared static CurrentLocation.gpsLocation. The
 * constructor also seeds that field with each provider's last known location. Because GPS is
 * handled second, its last fix, when there is one, replaces the network one.
 */
package com.lannolor.beveryware.help.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**Tracks the device's location through Android's LocationManager and keeps the newest fix in
 * CurrentLocation.gpsLocation, the fallback used when the fused provider has no last location.*/

public class GPSTracker implements LocationListener {

	private static final String TAG = "GPSTracker";

	// The same cadence as CurrentLocation: 4 minutes or 500 metres.
	private static final long MIN_TIME_BW_UPDATES = 240000L;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 500;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
		for (String provider : providers) {
			// Disabled providers are skipped. With both off, no updates are requested and
			// gpsLocation keeps its earlier value.
			if (locationManager.isProviderEnabled(provider)) {
				Log.d(TAG, "requesting updates from " + provider);
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				onLocationChanged(locationManager.getLastKnownLocation(provider));
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// getLastKnownLocation can return null, so this guard keeps the last good fix in place.
		if (location != null) {
			CurrentLocation.gpsLocation = location;
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
