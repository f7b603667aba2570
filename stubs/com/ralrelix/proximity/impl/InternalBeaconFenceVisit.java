// Proximity SDK stand-in: a visit to the fence a transmitter draws around one of its places (or itself).
package com.ralrelix.proximity.impl;

public final class InternalBeaconFenceVisit {
	private final String transmitterIdentifier;
	private final String placeId;
	private final long arrivalDate;
	private final int arrivalRSSI;
	private final long departureMillis;
	private long lastSeen;

	public InternalBeaconFenceVisit(TransmitterInternal transmitter, PlaceInternal place, long arrivalDate, int arrivalRSSI) {
		this.transmitterIdentifier = transmitter.getIdentifier();
		this.placeId = place == null ? null : place.getUuid();
		this.arrivalDate = arrivalDate;
		this.arrivalRSSI = arrivalRSSI;
		this.lastSeen = arrivalDate;
		Integer seconds = place == null ? null : place.getDepartureInterval();
		this.departureMillis = (seconds == null ? 60L : seconds) * 1000L;
	}

	/** Notes a sighting; returns false once the visit has gone longer than its departure interval unseen. */
	public boolean seenAt(long time, boolean sighted) {
		if (time - lastSeen > departureMillis) {
			return false;
		}
		if (sighted) {
			lastSeen = time;
		}
		return true;
	}

	public String getTransmitterIdentifier() {
		return transmitterIdentifier;
	}

	public String getPlaceId() {
		return placeId;
	}

	/** The place's id when the transmitter is at a place, else the transmitter's own. */
	public String getBeaconFenceIdentifier() {
		return placeId != null ? placeId : transmitterIdentifier;
	}

	public long getArrivalDate() {
		return arrivalDate;
	}

	public int getArrivalRSSI() {
		return arrivalRSSI;
	}
}
