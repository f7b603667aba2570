// Proximity SDK stand-in: turns place, geofence and beacon events into analytics client events.
package com.ralrelix.internal.events;

import com.ralrelix.internal.analytics.AnalyticsClient;
import com.ralrelix.internal.placeevents.visits.PlaceState;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.geofence.monitoring.events.GeofenceEvent;

import java.util.HashMap;
import java.util.Map;

public final class EventRecorder {
	private final AnalyticsClient client;

	public EventRecorder(AnalyticsClient client) {
		this.client = client;
	}

	public void recordPlaceState(PlaceState state, InternalPlace place) {
		Map<String, String> a = attributes(place);
		a.put("source", String.valueOf(state.getSource()));
		a.put("departure", String.valueOf(state.getDepartureTime()));
		client.send(new ClientEvent("PLACE_STATE", a));
	}

	public void recordGeofenceEvent(GeofenceEvent event, InternalPlace place) {
		Map<String, String> a = attributes(place);
		a.put("geofence", event.getGeofenceId());
		client.send(new ClientEvent(event.getType().name(), a));
	}

	public void recordBeaconVisit(InternalBeaconFenceVisit visit, InternalPlace place) {
		Map<String, String> a = attributes(place);
		a.put("transmitter", visit.getTransmitterIdentifier());
		client.send(new ClientEvent("BEACON_VISIT", a));
	}

	private static Map<String, String> attributes(InternalPlace place) {
		Map<String, String> a = new HashMap<String, String>();
		a.put("place", place.getUuid());
		a.put("visit", place.getVisitID());
		return a;
	}
}
