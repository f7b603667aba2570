/*
 * A plain beacon-sighting record with a settable identifier, name, signal strength and depart
 * flag; unlike the pojo classes it is not Parcelable.
 */
package com.lannolor.services.proximity_pojo;

/**
 * A beacon sighting as the app reports it to the server: the beacon's identifier, name and signal.
 */
public class ProximityTransmitterAttributes {
	private String identifier;
	private String name;
	/**
	 * Signal strength as an int, 0 until set.
	 */
	private int rssi;
	/**
	 * False until setDepart is called.
	 */
	private boolean depart;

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

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setDepart(boolean depart) {
		this.depart = depart;
	}
}
