// Proximity SDK stand-in: a place with the visit's source and its arrival and departure times.
package com.ralrelix.internal.placeevents.visits;

import com.ralrelix.internal.places.InternalPlace;

public final class PlaceState {
	public enum Source {
		GEOFENCE, BEACON
	}

	private final InternalPlace place;
	private final Source source;
	private final String sourceId;
	private final long arrivalTime;
	private final long departureTime;

	public PlaceState(InternalPlace place, Source source, String sourceId, long arrivalTime, long departureTime) {
		this.place = place;
		this.source = source;
		this.sourceId = sourceId;
		this.arrivalTime = arrivalTime;
		this.departureTime = departureTime;
	}

	public InternalPlace getPlace() {
		return place;
	}

	public Source getSource() {
		return source;
	}

	public long getArrivalTime() {
		return arrivalTime;
	}

	public long getDepartureTime() {
		return departureTime;
	}
}
