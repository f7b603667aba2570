// Proximity SDK stand-in: the device's registration with the SDK cloud and its user.
package com.ralrelix.internal.protocol;

public final class RegistrationProperties {
	private final String userName;
	private final boolean registered;

	public RegistrationProperties(String userName, boolean registered) {
		this.userName = userName;
		this.registered = registered;
	}

	public boolean registered() {
		return registered;
	}

	public String getUserName() {
		return userName;
	}
}
