// Proximity SDK stand-in: a place a transmitter is at, with its beacon arrival and departure settings.
package com.ralrelix.proximity.impl;

public final class PlaceInternal {
	private String id;
	private String uuid;
	private String name;
	private Integer arrivalRssi;
	private Integer departureRssi;
	private Integer departureInterval;
	private Integer backgroundDepartureInterval;

	public void setId(String id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setArrivalRssi(Integer arrivalRssi) {
		this.arrivalRssi = arrivalRssi;
	}

	public void setDepartureRssi(Integer departureRssi) {
		this.departureRssi = departureRssi;
	}

	/** Seconds without a sighting after which the visit ends. */
	public Integer getDepartureInterval() {
		return departureInterval;
	}

	public void setDepartureInterval(Integer departureInterval) {
		this.departureInterval = departureInterval;
	}

	public void setBackgroundDepartureInterval(Integer interval) {
		this.backgroundDepartureInterval = interval;
	}
}
