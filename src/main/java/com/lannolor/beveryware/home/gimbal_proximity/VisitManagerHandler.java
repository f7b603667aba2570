/*
 * Listens for beacon visits and passes a sighting to a callback only the first time a beacon
 * identifier is seen, and again once its stored time has aged past the cutoff. startScanning
 * stores the context and callback, then registers with BeaconMonitor; stopScanning unregisters.
 * Both receivedSighting overloads map the visit to ProximityTransmitterAttributes and, once a
 * context is set, hand it to saveBeaconToSharedPreference. That method keeps a map from identifier
 * to first-seen time as JSON in the default shared preferences. The arrive callbacks only log.
 */
package com.lannolor.beveryware.home.gimbal_proximity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lannolor.services.proximity_pojo.ProximityTransmitterAttributes;
import com.lannolor.services.utils.Utils;
import com.ralrelix.internal.BeaconMonitor;
import com.ralrelix.proximity.ProximityOptions;
import com.ralrelix.proximity.Visit;
import com.ralrelix.proximity.VisitListener;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class VisitManagerHandler implements VisitListener {
	private static final String TAG = "VisitManagerHandler";
	private static final String BEACON_FACTORY_ID_KEY = "Beacon_ID_Key";
	/**
	 * The same pattern formats stored times and parses them back, so stored strings must keep this
	 * layout; it has one-second precision and uses the device's default time zone.
	 */
	private static final SimpleDateFormat beaconParseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Set only by startScanning; until then it is null and sightings are logged but neither stored
	 * nor forwarded.
	 */
	private Context context;
	/**
	 * May be null; sightings are still recorded in preferences, only the callback is skipped.
	 */
	private OnReceivedSightingsListener sightingsListener;
	
	public void stopScanning() {
		BeaconMonitor.unregister(this);
	}
	
	public void startScanning(Context context, OnReceivedSightingsListener sightingsListener) {
		this.context = context;
		this.sightingsListener = sightingsListener;
		startScanningWithOptions();
	}

	private void startScanningWithOptions() {
		Log.d("proximity start scanning","Inside visit manager start scan");
		//Use proximity options to specify custom settings when scanning
	    ProximityOptions options = new ProximityOptions();

	    //Customizing the signal strength option
	    options.setOption("sighting-options-signal-strength-key", 0);
	    // Registers this object for all visit callbacks; stopScanning must get this same instance
	    // to unregister it.
	    BeaconMonitor.register(this, options);

	}

	public void receivedSighting(Visit visit, Date updateTime, Integer rssi) {
		Log.d(TAG, "I received a sighting! "+visit.getTransmitter().getName()+" and RSSI is:"+rssi+" ,Time:"+updateTime);
		String name = visit.getTransmitter().getName();
		ProximityTransmitterAttributes rtransmitterAttr = new ProximityTransmitterAttributes();
		// In this overload the transmitter identifier is the key the throttle map is stored under.
		rtransmitterAttr.setIdentifier(visit.getTransmitter().getIdentifier());
		rtransmitterAttr.setName(visit.getTransmitter().getName());
		rtransmitterAttr.setRssi(rssi);
		rtransmitterAttr.setDepart(false);
		if (context != null)
			saveBeaconToSharedPreference(context,rtransmitterAttr);
	}
	
	public void didArrive(Visit visit) {
		Log.d(TAG, "I got ARRIVE for "+visit.getTransmitter().getName());
	}

	public void didDepart(Visit visit) {
		Log.d(TAG, "I got DEPART for "+visit.getTransmitter().getName());
		String name = visit.getTransmitter().getName();
		ProximityTransmitterAttributes rtransmitterAttr = new ProximityTransmitterAttributes();
		rtransmitterAttr.setDepart(true);
	}
	
	private void saveBeaconToSharedPreference(Context context, ProximityTransmitterAttributes rtransmitterAttr) {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
	    Gson gson = new Gson();
	    // The map is read from preferences on each sighting, so the throttle state is kept across
	    // restarts and shared by every instance using the same preferences.
	    HashMap<String, String> beaconSeenTimes = readStoredBeaconSharedPreference(context);
	    // With nothing stored yet, the sighting is forwarded and its time recorded.
	    if (beaconSeenTimes.isEmpty()) {
	    	Log.d("inside breacon else 1", "");
	    	if (sightingsListener != null)
	    		sightingsListener.receivedSightings(rtransmitterAttr);
	    	beaconSeenTimes.put(rtransmitterAttr.getIdentifier(), getFormattedStringTimeForBeacon(new Date()));
	    } else {
	    	// A known identifier is never forwarded here. Once Utils.getHoursDifference reports 3
	    	// or more for its stored time, the entry is removed, so the next sighting goes through
	    	// the not-seen path, is forwarded and stores a new time.
	    	if (beaconSeenTimes.containsKey(rtransmitterAttr.getIdentifier())) {
	    		Log.d(TAG, "Time difference in minute for beacon ; "+Utils.getHoursDifference(getFormattedDateForBeacon(beaconSeenTimes.get(rtransmitterAttr.getIdentifier()))));
	    		if (Utils.getHoursDifference(getFormattedDateForBeacon(beaconSeenTimes.get(rtransmitterAttr.getIdentifier()))) >= 3){
		    		beaconSeenTimes.remove(rtransmitterAttr.getIdentifier());
		    	}
	    	}else {
	    		Log.d("inside breacon else 2", ""+beaconSeenTimes.size());
	    		if (sightingsListener != null)
		    		sightingsListener.receivedSightings(rtransmitterAttr);
	    		beaconSeenTimes.put(rtransmitterAttr.getIdentifier(), getFormattedStringTimeForBeacon(new Date()));
	    	}
	    }
	    // The whole map is written back on each sighting, even when nothing changed; commit writes
	    // synchronously on the calling thread.
	    String json = gson.toJson(beaconSeenTimes);
	    Log.d("VisitManagerHandler", "Json string for beacon received- "+json);
	    prefsEditor.putString(BEACON_FACTORY_ID_KEY, json);
	    prefsEditor.commit();
	}
	
	private HashMap<String,String> readStoredBeaconSharedPreference(Context context) {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		Gson gson = new Gson();
		String json = appSharedPrefs.getString(BEACON_FACTORY_ID_KEY, "");
		Type type = new TypeToken<HashMap<String, String>>(){}.getType();
		HashMap<String, String> beaconSeenTimes = new HashMap<String, String>();
		// When nothing is stored or the JSON yields null, an empty map is returned, which the
		// caller treats as "no beacon seen yet".
		if (gson.fromJson(json, type) != null) {
	    	beaconSeenTimes = gson.fromJson(json, type);
	    }
		return beaconSeenTimes;
	}
	
	private static String getFormattedStringTimeForBeacon(Date timeStampDateForBeacon) {
		return beaconParseDateFormat.format(timeStampDateForBeacon);
	}
	
	/**
	 * On a parse failure the current time is returned instead, so an unreadable stored value is
	 * treated as just seen.
	 */
	private static Date getFormattedDateForBeacon(String timeStampStringForBeacon) {
		Date date = new Date();
		try {
			date = beaconParseDateFormat.parse(timeStampStringForBeacon);
		} catch (ParseException e) { e.printStackTrace(); }
		return date;
	}

	@Override
	public void didArrive(InternalBeaconFenceVisit internalBeaconFenceVisit) {
		Log.d(TAG, "I got ARRIVE for "+internalBeaconFenceVisit.getBeaconFenceIdentifier());
	}

	@Override
	public void receivedSighting(Sighting sighting,InternalBeaconFenceVisit internalBeaconFenceVisit) {
		Log.d(TAG, "I received a sighting! "+internalBeaconFenceVisit.getTransmitterIdentifier() +" and RSSI is:"+internalBeaconFenceVisit.getArrivalRSSI()+" ,Time:"+internalBeaconFenceVisit.getArrivalDate()+" ,sighting rssi- "+sighting.getRssi());
		String name = internalBeaconFenceVisit.getTransmitterIdentifier();
		ProximityTransmitterAttributes rtransmitterAttr = new ProximityTransmitterAttributes();
		rtransmitterAttr.setIdentifier(internalBeaconFenceVisit.getBeaconFenceIdentifier());
		rtransmitterAttr.setName(internalBeaconFenceVisit.getTransmitterIdentifier());
		rtransmitterAttr.setRssi(internalBeaconFenceVisit.getArrivalRSSI());
		rtransmitterAttr.setDepart(false);
		if (context != null)
			saveBeaconToSharedPreference(context,rtransmitterAttr);
	}

	@Override
	public void didDepart(InternalBeaconFenceVisit internalBeaconFenceVisit) {
		Log.d(TAG, "I got DEPART for "+internalBeaconFenceVisit.getBeaconFenceIdentifier());
		String name = internalBeaconFenceVisit.getBeaconFenceIdentifier();
		ProximityTransmitterAttributes rtransmitterAttr = new ProximityTransmitterAttributes();
		rtransmitterAttr.setDepart(true);
	}
	
	/**
	 * Called from saveBeaconToSharedPreference before the sighting time is stored, once for each
	 * beacon identifier per throttle window.
	 */
	public interface OnReceivedSightingsListener {
		public void receivedSightings(ProximityTransmitterAttributes proximityTransmitterAttributes);
	}
}
