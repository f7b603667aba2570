// Proximity SDK stand-in: a resolved transmitter (beacon) with its places and last sensor readings.
package com.ralrelix.proximity.impl;

import java.util.List;

public final class TransmitterInternal {
	private String identifier;
	private String name;
	private String ownerId;
	private Integer temperature;
	private Integer battery;
	private List<PlaceInternal> places;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setTemperature(Integer temperature) {
		this.temperature = temperature;
	}

	public void setBattery(Integer battery) {
		this.battery = battery;
	}

	public List<PlaceInternal> getPlaces() {
		return places;
	}

	public void setPlaces(List<PlaceInternal> places) {
		this.places = places;
	}
}
