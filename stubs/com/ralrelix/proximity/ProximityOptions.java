// Proximity SDK stand-in: options for beacon scanning, by key.
package com.ralrelix.proximity;

import java.util.HashMap;
import java.util.Map;

public final class ProximityOptions {
	private final Map<String, Object> options = new HashMap<String, Object>();

	public void setOption(String key, Object value) {
		options.put(key, value);
	}
}
