// Proximity SDK stand-in: the SDK cloud's answer to a transmitter lookup.
package com.ralrelix.proximity.core.service.protocol;

import com.ralrelix.protocol.ProtocolPlace;
import com.ralrelix.proximity.core.sighting.Sighting;

import java.util.List;

public final class ResolveTransmittersResponse {
	private String uuid;
	private String name;
	private String ownerId;
	private List<ProtocolPlace> places;
	private List<String> dataMasks;
	private List<String> lookupKeys;
	private transient Sighting sighting;

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public List<ProtocolPlace> getPlaces() {
		return places;
	}

	public List<String> getDataMasks() {
		return dataMasks;
	}

	public List<String> getLookupKeys() {
		return lookupKeys;
	}

	public Sighting getSighting() {
		return sighting;
	}

	public void setSighting(Sighting sighting) {
		this.sighting = sighting;
	}
}
