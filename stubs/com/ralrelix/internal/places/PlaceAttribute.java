// Proximity SDK stand-in: one key-value attribute of a place.
package com.ralrelix.internal.places;

public final class PlaceAttribute {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
