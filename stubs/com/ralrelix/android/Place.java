// Proximity SDK stand-in: a place as the app sees it (fields are set by name by PlaceMapper).
package com.ralrelix.android;

import com.ralrelix.android.attributes.Attributes;

public final class Place {
	private String name;
	private String identifier;
	private Attributes attributes;

	public String getName() {
		return name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public Attributes getAttributes() {
		return attributes;
	}
}
