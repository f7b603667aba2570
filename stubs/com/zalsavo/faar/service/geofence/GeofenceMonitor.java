// Proximity SDK stand-in for the device's geofencing: while started, hands each geofence event it is given on.
package com.zalsavo.faar.service.geofence;

import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.geofence.monitoring.events.GeofenceEvent;
import com.zalsavo.faar.service.geofence.monitoring.events.GeofenceEventListener;

public final class GeofenceMonitor implements GeofenceEventListener {
	private final GeofenceEventListener listener;
	private volatile boolean started;

	public GeofenceMonitor(GeofenceEventListener listener) {
		this.listener = listener;
	}

	public void start(ServiceCallback callback) {
		started = true;
		callback.success(null);
	}

	public void stop() {
		started = false;
	}

	@Override
	public void onGeofenceEvent(GeofenceEvent event) {
		if (started) {
			listener.onGeofenceEvent(event);
		}
	}
}
