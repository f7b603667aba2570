/*
 * Plain bean pairing a receiver UUID with a version string; both fields stay null until their
 * setters are called.
 */
package com.ralrelix.proximity.core.service.protocol;

public class ProximityGetConfigurationRequest {
	private String receiverUUID;
	private String version;

	public String getReceiverUUID() {
		return receiverUUID;
	}


	public void setReceiverUUID(String receiverUUID) {
		this.receiverUUID = receiverUUID;
	}


	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}
}
