/*
 * Plain bean holding a version string and an integer sightings upload interval, which default to
 * null and 0.
 */
package com.ralrelix.proximity.core.service.protocol;

public class ProximityGetConfigurationResponse {
	private String version;
	private int sightingsUploadInterval;
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public int getSightingsUploadInterval() {
		return sightingsUploadInterval;
	}

	public void setSightingsUploadInterval(int sightingsUploadInterval) {
		this.sightingsUploadInterval = sightingsUploadInterval;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints only the interval; the version is left out of the text.
		return "ProximityGetConfigurationResponse [sightingsUploadInterval=" + sightingsUploadInterval
				+ "]";
	}
	
}
