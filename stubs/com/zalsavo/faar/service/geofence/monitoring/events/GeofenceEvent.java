// Proximity SDK stand-in: a device geofence arrival or departure.
package com.zalsavo.faar.service.geofence.monitoring.events;

public final class GeofenceEvent {
	public enum Type {
		ARRIVE_EVENT, DEPART_EVENT
	}

	private final Type type;
	private final String geofenceId;
	private final String geofenceName;
	private final String sourceIdentifier;
	private final long timestamp;

	public GeofenceEvent(Type type, String geofenceId, String geofenceName, String sourceIdentifier, long timestamp) {
		this.type = type;
		this.geofenceId = geofenceId;
		this.geofenceName = geofenceName;
		this.sourceIdentifier = sourceIdentifier;
		this.timestamp = timestamp;
	}

	public Type getType() {
		return type;
	}

	public String getGeofenceId() {
		return geofenceId;
	}

	public String getGeofenceName() {
		return geofenceName;
	}

	public String getSourceIdentifier() {
		return sourceIdentifier;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
