// Proximity SDK stand-in: an internal failure with its error code.
package com.ralrelix.proximity.core.error;

public class ProximityException extends RuntimeException {
	private final ProximityErrorCode errorCode;

	public ProximityException(ProximityErrorCode errorCode) {
		super(errorCode.name());
		this.errorCode = errorCode;
	}

	public ProximityErrorCode getErrorCode() {
		return errorCode;
	}
}
