// Proximity SDK stand-in: error codes for failures the SDK cloud reports.
package com.ralrelix.proximity;

public enum ProximityServerError {
	PROXIMITY_UNKNOWN_AUTH_FAILURE(2001);

	private final int code;

	ProximityServerError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
