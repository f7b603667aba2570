/*
 * Gathers beacon sightings and stamps each with the latest location fix. On a named "Analytics"
 * executor each one passes through a SightingFilter into a SightingBuffer, while SightingRecorder
 * gets it right away. uploadSightings posts clones of the buffered sightings and, on success,
 * removes exactly those buffered objects. As a local BroadcastReceiver it clears the buffer's
 * session on the delete-session action. shutdown unregisters the receiver and stops the executor,
 * after which sightings are still recorded but no longer buffered.
 */
package com.ralrelix.proximity.core.sighting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.internal.InternalUtils;
import com.ralrelix.internal.receiver.ReceiverStore;
import com.ralrelix.logging.ErrorLogger;
import com.ralrelix.logging.Logger;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.app.ProximityAppContext;
import com.ralrelix.proximity.core.concurrent.ThreadPools;
import com.ralrelix.proximity.core.location.GeoFix;
import com.ralrelix.proximity.core.location.LocationProvider;
import com.ralrelix.proximity.core.service.client.ProximityServiceClient;
import com.ralrelix.proximity.core.service.protocol.EmptyResponse;
import com.ralrelix.proximity.core.service.protocol.PostSightingsRequest;
import com.ralrelix.proximity.core.storage.SightingBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class SightingFacadeImpl extends BroadcastReceiver implements SightingFacade {
	private static final Logger logger = InternalUtils.getLogger(SightingFacadeImpl.class.getName());
	private static final ErrorLogger errorLogger = InternalUtils.getErrorLogger(SightingFacadeImpl.class.getName());

	private ProximityServiceClient serviceClient;
	private LocationProvider locationProvider;
	/**
	 * Shared across threads: the executor adds to it, and the upload success callback removes from
	 * it on a pool thread.
	 */
	private SightingBuffer<Sighting> buffer;
	private SightingFilter filter;
	/**
	 * Fixed at 1, so any non-empty buffer is uploaded.
	 */
	private int uploadThreshold;
	private SightingListener listener;
	private ExecutorService executor;
	private LocalBroadcastManager broadcastManager;
	private ReceiverStore receiverInfo;

	public SightingFacadeImpl(ProximityServiceClient serviceClient, LocationProvider locationProvider,
			ReceiverStore receiverInfo) {
		this.receiverInfo = receiverInfo;
		this.uploadThreshold = 1;
		this.serviceClient = serviceClient;
		this.locationProvider = locationProvider;

		buffer = new SightingBuffer<Sighting>(new InternalUtils());
		
		filter = new SightingFilter();
		
		// The field is still null in a new instance, so each instance registers itself.
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(ProximityAppContext.getInstance().getContext());
			// This local IntentFilter shadows the SightingFilter field, which keeps the object set
			// above.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.qrs.gimbalproximity.SHOULD_DELETE_SESSION_DATA");
			broadcastManager.registerReceiver(this, filter);
		}

		executor = ThreadPools.getNamedExecutor("Analytics");
	}

	public final void setListener(SightingListener listener) {
		this.listener = listener;
	}

	/**
	 * @see com.ralrelix.proximity.core.sighting.SightingFacade#receiveSighting(com.ralrelix.proximity.core.sighting.Sighting)
	 */
	@Override
	public final void receiveSighting(final Sighting sighting) {
		// Sightings with no payload are dropped before being located, stored or recorded.
		if (sighting == null || sighting.getPayload() == null) {
			return;
		}

		if (locationProvider != null) {
			GeoFix lastGeoFix = locationProvider.getLastGeoFix();
			// Without a fix, any location already on the sighting is left unchanged.
			if (lastGeoFix != null) {
				if (lastGeoFix != null) {
					// Values are stored as text, e.g. latitude 47.5 becomes "47.5" and a fix time
					// of 1000 becomes "1000".
					sighting.setLatitude(Double.toString(lastGeoFix.getLatitude()));
					sighting.setLongitude(Double.toString(lastGeoFix.getLongitude()));
					sighting.setAccuracy(Float.toString(lastGeoFix.getAccuracy()));
					sighting.setFix_time(Long.toString(lastGeoFix.getFixTime()));
				}
			}
		}


		if (executor != null && !executor.isShutdown()) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					storeSighting(sighting);				
				}
			});
		}
		
		// Runs for every sighting with a payload, whether or not the filter later keeps it or the
		// executor was shut down.
		SightingRecorder.getInstance().record(sighting, receiverInfo.getReceiver().getReceiverUUID());
	}

	/**
	 * @see com.ralrelix.proximity.core.sighting.SightingFacade#getPendingCount()
	 */
	@Override
	public final long getPendingCount() {
		return buffer.getPendingCount();
	}

	/**
	 * @see com.ralrelix.proximity.core.sighting.SightingFacade#uploadSightings(ProximityCallback)
	 */
	@Override
	public final synchronized void uploadSightings(final ProximityCallback<Void> callback) {
		// An empty buffer skips the upload, and then the callback is never called.
		if (buffer.size() >= uploadThreshold) {
			final List<Sighting> sightings = buffer.getAll();

			PostSightingsRequest request = new PostSightingsRequest();
			// The request gets clones; the originals in sightings are what clearSightings later
			// matches against the buffer.
			List<Sighting> sightingsCopy = new ArrayList<Sighting>();
			for (Sighting sighting : sightings) {
				sightingsCopy.add((Sighting) sighting.clone());
			}
			request.setSightings(sightingsCopy);
			request.setReceiverUuid(receiverInfo.getReceiver().getReceiverUUID());

			// synchronized covers only building the request; the post finishes later on a pool
			// thread, so this method returns first.
			serviceClient.postSightings(request, new ProximityCallback<EmptyResponse>() {
				@Override
				public void success(EmptyResponse postSightingResponse) {					
					// Removes only the uploaded snapshot; a sighting stored since then stays.
					clearSightings(sightings);
					callback.success(null);
					
				}

				@Override
				public void failure(int code, String message) {
					// Nothing is removed on failure, so these sightings remain buffered for a
					// later upload.
					logUploadFailure(code, message);
					callback.failure(code, message);
				}
			});
		}
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.qrs.gimbalproximity.SHOULD_DELETE_SESSION_DATA".equals(intent.getAction())) {
			buffer.clearSession();
		}
	}
	
	public final void shutdown(){
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(this);
		}
		if (executor != null && !executor.isShutdown()) {
			// shutdownNow interrupts running work and discards queued store tasks, so sightings
			// not yet buffered are lost.
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * Store the sighting unless the filter compresses it
	 * 
	 * @param sighting
	 */
	final void storeSighting(Sighting sighting) {
		// the filter returns null for a sighting it compresses
		if (filter.filter(sighting) != null) {
			// listener is used without a null check, so setListener must be called before any
			// sighting passes the filter.
			buffer.add(sighting);
			listener.onSightingStored();
		}
	}

	/**
	 * Delete Sightings
	 */
	final void clearSightings(List<Sighting> sightings) {
		buffer.removeAll(sightings);
	}

	static void logUploadFailure(int errorCode, String errorMessage) {
		// Code 401 with "Unauthorized" logs "Sightings upload failure:[401/Unauthorized]".
		errorLogger.e("Sightings upload failure:[" + errorCode + "/" + errorMessage + "]");
	}
}
