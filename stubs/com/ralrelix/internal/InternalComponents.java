// Proximity SDK stand-in: the host runtime; builds and joins places, visits, geofences, beacons and jobs.
package com.ralrelix.internal;

import android.content.Context;

import com.ralrelix.android.jobs.JobDispatcher;
import com.ralrelix.internal.events.EventRecorder;
import com.ralrelix.internal.net.api.ServiceRequester;
import com.ralrelix.internal.placeevents.visits.LocationServiceController;
import com.ralrelix.internal.placeevents.visits.PlaceVisitListener;
import com.ralrelix.internal.places.PlaceStore;
import com.ralrelix.internal.places.PlacesService;
import com.ralrelix.internal.placestate.PlaceStateJob;
import com.ralrelix.internal.placestate.PlaceStateUploader;
import com.ralrelix.internal.rest.api.ServerProtocol;
import com.ralrelix.internal.session.RegistrationHandler;
import com.ralrelix.internal.session.SessionServices;
import com.ralrelix.services.ServiceLocator;
import com.zalsavo.faar.service.geofence.GeofenceMonitor;
import com.zalsavo.faar.service.location.LocationClientService;

import java.io.File;

public final class InternalComponents extends Components {
	private static volatile InternalComponents instance;
	private final PlaceStore placeStore;
	private final PlacesService placesService;
	private final PlaceVisitListener placeVisitListener;
	private final GeofenceMonitor geofenceMonitor;
	private final BeaconMonitor beaconMonitor;
	private final LocationServiceController locationServiceController;
	private final JobDispatcher dispatcher;

	public static InternalComponents getInstance() {
		return instance;
	}

	/** Builds the host for the app's context, once per context. */
	public static synchronized InternalComponents start(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new InternalComponents(app);
			instance.startSession();
		}
		return instance;
	}

	private InternalComponents(Context context) {
		super(context, new ServiceRequester(ServiceLocator.getInstance().getBaseUrl()));
		LoggerFactory clock = new LoggerFactory();
		placeStore = new PlaceStore(new File(context.getFilesDir(), "proximity_places.json"));
		placesService = new PlacesService(placeStore);
		placeVisitListener = new PlaceVisitListener(clock, placeStore, new EventRecorder(getAnalyticsClient()), null);
		geofenceMonitor = new GeofenceMonitor(placeVisitListener);
		LocationClientService location = new LocationClientService(context);
		beaconMonitor = new BeaconMonitor(context, placeVisitListener, location);
		locationServiceController = new LocationServiceController(location, geofenceMonitor, beaconMonitor, registry);
		dispatcher = new JobDispatcher(clock);
	}

	private void startSession() {
		SessionServices session = new SessionServices(this, new ServerProtocol(requester), context.getPackageName());
		session.startBatteryMonitor();
		new RegistrationHandler(session, dispatcher, registry, getKeyValueStore()).start();
		dispatcher.submit(new PlaceStateJob(getKeyValueStore(), getLoggerFactory(), placeVisitListener, new PlaceStateUploader(requester)));
	}

	public PlaceStore getPlaceStore() {
		return placeStore;
	}

	public PlacesService getPlacesService() {
		return placesService;
	}

	public PlaceVisitListener getPlaceVisitListener() {
		return placeVisitListener;
	}

	public GeofenceMonitor getGeofenceMonitor() {
		return geofenceMonitor;
	}

	public BeaconMonitor getBeaconMonitor() {
		return beaconMonitor;
	}

	public LocationServiceController getLocationServiceController() {
		return locationServiceController;
	}

	public JobDispatcher getJobDispatcher() {
		return dispatcher;
	}
}
