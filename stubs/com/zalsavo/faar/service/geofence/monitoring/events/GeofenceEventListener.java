// Proximity SDK stand-in: hears geofence events.
package com.zalsavo.faar.service.geofence.monitoring.events;

public interface GeofenceEventListener {
	void onGeofenceEvent(GeofenceEvent event);
}
