// Proximity SDK stand-in: a batch of sightings posted by one receiver.
package com.ralrelix.proximity.core.service.protocol;

import com.ralrelix.proximity.core.sighting.Sighting;

import java.util.List;

public final class PostSightingsRequest {
	private String receiverUuid;
	private List<Sighting> sightings;

	public void setReceiverUuid(String receiverUuid) {
		this.receiverUuid = receiverUuid;
	}

	public void setSightings(List<Sighting> sightings) {
		this.sightings = sightings;
	}
}
