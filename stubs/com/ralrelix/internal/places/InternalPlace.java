// Proximity SDK stand-in: a place as the SDK stores it, with its fences and the fences the user is in.
package com.ralrelix.internal.places;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class InternalPlace {
	private final String uuid;
	private final String name;
	private final Set<String> geofenceIds = new HashSet<String>();
	private final Set<String> geofencesIn = new HashSet<String>();
	private final Set<String> beaconsIn = new HashSet<String>();
	private List<PlaceAttribute> attributes;
	private long entryTimeMillis;
	private long exitTimeMillis;
	private String visitID;

	public InternalPlace(String uuid, String name, List<String> geofenceIds) {
		this.uuid = uuid;
		this.name = name;
		if (geofenceIds != null) {
			this.geofenceIds.addAll(geofenceIds);
		}
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public List<PlaceAttribute> getAttributes() {
		return attributes;
	}

	boolean hasGeofence(String id) {
		return geofenceIds.contains(id);
	}

	public boolean isAtAnyFence() {
		return !geofencesIn.isEmpty() || !beaconsIn.isEmpty();
	}

	public void addGeofenceIdCurrentlyIn(String id) {
		geofencesIn.add(id);
	}

	public void removeGeofenceIdCurrentlyIn(String id) {
		geofencesIn.remove(id);
	}

	public boolean isCurrentlyAtBeacon(String id) {
		return beaconsIn.contains(id);
	}

	public void addBeaconIdCurrentlyIn(String id) {
		beaconsIn.add(id);
	}

	public void removeBeaconIdCurrentlyIn(String id) {
		beaconsIn.remove(id);
	}

	public long getEntryTimeMillis() {
		return entryTimeMillis;
	}

	public void setEntryTimeMillis(long time) {
		entryTimeMillis = time;
	}

	public long getExitTimeMillis() {
		return exitTimeMillis;
	}

	public void setExitTimeMillis(long time) {
		exitTimeMillis = time;
	}

	public String getVisitID() {
		return visitID;
	}

	public void setVisitID(String visitID) {
		this.visitID = visitID;
	}
}
