// Proximity SDK stand-in: the SDK cloud's error body.
package com.ralrelix.proximity.core.service.protocol;

public final class ServerError {
	private int code;
	private String reason;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
