// Proximity SDK stand-in: one analytics event of the client.
package com.zalsavo.faar.protocol.analytics;

import java.util.Map;

public final class ClientEvent {
	private final String type;
	private String userId;
	private String timestamp;
	private int timeZoneOffset;
	private Map<String, String> attributes;

	public ClientEvent(String type, Map<String, String> attributes) {
		this.type = type;
		this.attributes = attributes;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setTimeZoneOffset(int offset) {
		timeZoneOffset = offset;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
}
