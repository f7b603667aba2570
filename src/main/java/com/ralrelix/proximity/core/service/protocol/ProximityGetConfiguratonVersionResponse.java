/*
 * Plain bean holding a receiver UUID and an mbrVersion string, both null until set, with one
 * getter and setter each.
 */
package com.ralrelix.proximity.core.service.protocol;

public class ProximityGetConfiguratonVersionResponse {
	private String receiverUUID;
	private String mbrVersion;

	public String getReceiverUUID() {
		return receiverUUID;
	}

	public void setReceiverUUID(String receiverUUID) {
		this.receiverUUID = receiverUUID;
	}

	public String getMbrVersion() {
		return mbrVersion;
	}

	public void setMbrVersion(String mbrVersion) {
		this.mbrVersion = mbrVersion;
	}
}
