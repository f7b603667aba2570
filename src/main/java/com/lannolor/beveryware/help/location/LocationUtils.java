/*
 * Static helpers for location screens: a check that some location provider is on, a dialog that
 * sends the user to the system location settings, and the CircleOptions that draw the search area
 * on a map. They keep no state and share only SEARCH_RADIUS.
 */
package com.lannolor.beveryware.help.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

/**Location checks and the map circle around the user's position.*/
public class LocationUtils {

	// The 10 miles the Google business search uses by default (GoogleBusiness.radius), in metres.
	private static final double SEARCH_RADIUS = 16093.4;

	/** True when the GPS or the network location provider is on. */
	public static boolean isLocationServiceEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider is enough; false only when both are off.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** Asks the user to turn location on; "Settings" opens the device's location settings. */
	public static void showSettingsAlert(final Context context) {
		// context must be one that can host a dialog, such as an Activity.
		new AlertDialog.Builder(context)
				.setTitle("Location services disabled")
				.setMessage("Turn on location services to find businesses and deals near you.")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	/** The search area around latLng: a translucent circle with a 2dp outline. */
	public static CircleOptions getGoogleMapCircleOption(Context context, LatLng latLng) {
		// Stroke width is in pixels, so the 2dp outline is scaled by screen density: on a density
		// 3 screen it is 6px. The fill has a lower alpha than the stroke, 40 against 160, so the
		// map stays visible inside the circle.
		return new CircleOptions().center(latLng).radius(SEARCH_RADIUS)
				.strokeColor(Color.argb(160, 33, 150, 243)).fillColor(Color.argb(40, 33, 150, 243))
				.strokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}
}
