// Proximity SDK stand-in: asks the SDK cloud which transmitter a sighted payload belongs to.
package com.ralrelix.proximity.core.service.protocol;

import com.ralrelix.proximity.core.sighting.Sighting;

public final class ResolveTransmittersRequest {
	private String payload;
	private String receiverUuid;
	private transient Sighting sighting;

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setReceiverUuid(String receiverUuid) {
		this.receiverUuid = receiverUuid;
	}

	public Sighting getSighting() {
		return sighting;
	}

	public void setSighting(Sighting sighting) {
		this.sighting = sighting;
	}
}
