package com.lannolor.beveryware.help.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**This classs  used to get the current location of the device.When the user moves by 500 meter, 
 * or when it a time interval of 4 minutes passes the location is refreshed*/
 
public class CurrentLocation implements  LocationListener,
GoogleApiClient.ConnectionCallbacks, 
GoogleApiClient.OnConnectionFailedListener{
	
	private static final String TAG = "CurrentLocation";

	/**
	 * Single shared instance; the Context passed on the first call is kept and later contexts are
	 * ignored. A null first context skips init, leaving the request and client null while the
	 * instance stays cached.
	 */
	private static CurrentLocation currentLocationClass;
	private Context context;
	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
	private Location currentLocation;
	/**
	 * Static so the last known coordinates outlive the instance; they read 0.0 until a fix or
	 * fallback arrives.
	 */
	public static double latitude;
	public static double longitude;
	/**
	 * Used only as a fallback when the fused provider has no last location.
	 */
	public static Location gpsLocation;

	private CurrentLocation(Context context) {
		super();
		if(context != null){
			this.context = context;
			if(mLocationRequest == null){
		      init();
			}
		}
	}

	public static CurrentLocation getInstance(Context mContext){
		if(currentLocationClass == null){
			currentLocationClass = new CurrentLocation(mContext);
		}
		return currentLocationClass;
	}

	private void init(){
		// Create a new global location parameters object
		Log.d(TAG, "1.inside init ");

		mLocationRequest = LocationRequest.create();

		/*
		 * Set the update interval
		 */	
		mLocationRequest.setInterval(240000L);

		// 240000 ms is 4 minutes; low power favours coarse, battery-cheap fixes.
		mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

		/*
		* Set the fastest update interval to 4 minuets  for non human use
		*/
		mLocationRequest.setFastestInterval(240000L);

		// In metres: an update is delivered only after moving at least 500 m.
		mLocationRequest.setSmallestDisplacement(500);
		
		buildGoogleApiClient();
		
        // Connect the client
       if (!mGoogleApiClient.isConnected()) {
            // Connection is asynchronous; updates start in onConnected, not here.
            mGoogleApiClient.connect();
       }
	}
	
	 // Create the location client & connect to the service 
	private synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(context)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(LocationServices.API)
	        .build();
	    }

	public Location getLocation(){
		if(servicesConnected() && mGoogleApiClient.isConnected()){
				// Can return null before any fix exists, hence the fallback below.
				currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				Log.d(TAG, "1.inside getLocation "+currentLocation);
				if(currentLocation != null){
					latitude = currentLocation.getLatitude();
					longitude = currentLocation.getLongitude();
				}else if(gpsLocation != null){
					currentLocation = gpsLocation;
					latitude = gpsLocation.getLatitude();
					longitude = gpsLocation.getLongitude();
				}
		}
		return currentLocation;
	}

	//*******Location update section
	public double getLatitude() {
		// Without a location, this returns the last stored static value, possibly 0.0.
		if(currentLocation != null){
			latitude = currentLocation.getLatitude();
		}
		Log.d(TAG, "1.inside getLatitude "+latitude);
		return latitude;
	}

	public double getLongitude() {
		if(currentLocation != null){
			longitude = currentLocation.getLongitude();
		}
		Log.d(TAG, "1.inside getLongitude "+longitude);
		return longitude;
	}

	/**
	 * Verify that Google Play services is available before making a request.
	 * 
	 * @return true if Google Play services is available, otherwise false
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		return (resultCode == ConnectionResult.SUCCESS);

	}
	
	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "1.inside onconnected ");
		// Request location updates using static settings
		startPeriodicUpdates();
		// Seeds the coordinates right away rather than waiting up to 4 minutes for the first
		// update.
		getLocation();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "1.inside onsuspended ");
		// Reconnect to Google Play services
		mGoogleApiClient.connect();
	}
	
	/*
	 * Called when the connection to Google Play services fails.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "1.inside onfailed ");
		 Log.d("inside on onConnectionFailed() current location", " OK- "+connectionResult.toString());
	}
	
	// Define the callback method that receives location updates
    @Override
    public void onLocationChanged(Location location) {
Log.d(TAG, "1.inside onlocationchanged "+location);
    	if(location != null){
			currentLocation = location;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
    }

	/**
	 * In response to a request to start updates, send a request to Location
	 * Services
	 */
	public void startPeriodicUpdates() {
	    Log.d(TAG, "1.inside startPeriodicUpdates ");
	 
	    // Check if the client is connected
	    if (mGoogleApiClient.isConnected()) {
	 
	        // If it's connected, send the request to Location Services
	        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	    }
	}

	private void stopPeriodicUpdates() {
	        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

}
