// Proximity SDK stand-in: the SDK cloud's URLs on a base URL.
package com.ralrelix.proximity.core.service.task;

public final class ServiceUrls {
	private final String base;

	public ServiceUrls(String base) {
		this.base = base;
	}

	public String sightingsUrl() {
		return base + "/v1/sightings";
	}

	public String resolveUrl(String payload) {
		return base + "/v1/transmitters/" + payload;
	}

	public String alternateResolveUrl(String payload) {
		return base + "/v1/transmitters/alternate/" + payload;
	}
}
