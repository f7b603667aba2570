// Proximity SDK stand-in: error codes the proximity service reports to the app.
package com.ralrelix.proximity;

public enum ProximityError {
	PROXIMITY_UNKNOWN_TYPE(1000), PROXIMITY_BLUETOOTH_IS_OFF(1001);

	private final int code;

	ProximityError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
