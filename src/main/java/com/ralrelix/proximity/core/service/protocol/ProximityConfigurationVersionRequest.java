/*
 * Plain bean carrying one receiver UUID string, which stays null until setReceiverUUID is called.
 */
package com.ralrelix.proximity.core.service.protocol;

public class ProximityConfigurationVersionRequest {
	private String receiverUUID;

	public String getReceiverUUID() {
		return receiverUUID;
	}

	public void setReceiverUUID(String receiverUUID) {
		this.receiverUUID = receiverUUID;
	}
}
