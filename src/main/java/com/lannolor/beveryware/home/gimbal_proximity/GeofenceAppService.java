/*
 * Background service that turns on Gimbal place monitoring and reports each place entry to the web
 * service. onCreate sets the API key, registers a place listener and a communication listener on
 * the SDK's manager singletons, then starts monitoring. Only place entry does work beyond logging:
 * it sends the place name and identifier in a background task whose result is ignored.
 * onStartCommand returns START_STICKY so the system restarts the service after killing it,
 * onDestroy removes both listeners, and binding is not supported.
 */
package com.lannolor.beveryware.home.gimbal_proximity;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.ralrelix.android.Communication;
import com.ralrelix.android.CommunicationListener;
import com.ralrelix.android.CommunicationManager;
import com.ralrelix.android.Gimbal;
import com.ralrelix.android.Place;
import com.ralrelix.android.PlaceEventListener;
import com.ralrelix.android.PlaceManager;

import java.util.Collection;

public class GeofenceAppService extends Service {
	private static final String GIMBAL_API_KEY = "YOUR_GIMBAL_API_KEY";
    private static final String TAG = "GeofenceAppService";
    private CommunicationListener communicationListener;
    private PlaceEventListener placeEventListener;
    
    @Override
    public void onCreate() {
		//Initialize the Gimbal SDK
    	Log.d(TAG, "service created ");
    	// The key is set before any manager is used, because the listeners and monitoring below
    	// depend on an initialised SDK.
    	Gimbal.setApiKey(getApplication(), GIMBAL_API_KEY);

        // Kept in a field so onDestroy can remove this same instance from the singleton manager.
        placeEventListener = new PlaceEventListener() {
            @Override
            public void onEntry(Place place, long entryTime) {
            	Log.d(TAG, "placeEventListener.onentry name- "+place.getName()+" identifier- "+place.getIdentifier()+" attribute- "+place.getAttributes());
            	callGetSalesSiteForGimbalGeoTargeting(place.getName(), place.getIdentifier());
            }

            @Override
            public void onExit(Place place, long entryTime, long exitTime) {            	
            	Log.d(TAG, "placeEventListener.onexit "+place.getIdentifier());
            }
        };

        //This call enables a specified listener to receive all entry and exit events.
        PlaceManager.getInstance().addPlaceEventListener(placeEventListener);

        //Get notified of any received communications
        communicationListener = new CommunicationListener() {
			@Override
			public void communicationsOnPlaceEntry(Collection<Communication> communicationCollection, Place place, long entryTime) {
				for (Communication s : communicationCollection) {
                    Log.d(TAG, "communicationListener.onplace entry "+place.getIdentifier()+" ,comm- "+s.getIdentifier());
                }
			}

			@Override
			public void communicationsOnPlaceExit(Collection<Communication> communicationCollection, Place place, long entryTime, long exitTime) {
				for (Communication s : communicationCollection) {
                    Log.d(TAG, "communicationListener.onplace exit "+place.getIdentifier()+" ,comm- "+s.getIdentifier());
                }
			}

			@Override
			public void communicationFromPush(Communication communication) {
				Log.d(TAG, "communicationListener.onplace entry communication- "+communication.getIdentifier());
			}

        };
        CommunicationManager.getInstance().addListener(communicationListener);
             
        // Called after both listeners are registered, so events raised once monitoring starts
        // already have listeners to receive them.
        PlaceManager.getInstance().startMonitoring();
    }
    
    private void callGetSalesSiteForGimbalGeoTargeting(final String placeName,final String placeId) {
    	// doAfter is empty, so the value returned by doItBg is dropped; the call is made only for
    	// its effect on the server.
    	new BackgroundService() {
			@Override
			public void doAfter(Object something) {}
			
			@Override
			public Object doItBg(final Object... params) {
				// Runs on the background thread, and passes empty strings for the first three text
				// arguments alongside the place name and identifier.
				return WebServiceGateway.getInstance().getSalesSiteForGimbalGeoTargeting(
						GeofenceAppService.this, "","", "", placeName, placeId).getData();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {		
		super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it for memory, which
        // reruns onCreate and its registrations.
        return Service.START_STICKY;
    }
    
    @Override
    public void onDestroy() {
    	// The managers are singletons that outlive the service, so without removal they would keep
    	// calling listeners that point at the destroyed service.
    	PlaceManager.getInstance().removePlaceEventListener(placeEventListener);
    	CommunicationManager.getInstance().removeListener(communicationListener);
    	super.onDestroy();
    }

	@Override
	public IBinder onBind(Intent intent) {
		 return null;
	}

	
}
