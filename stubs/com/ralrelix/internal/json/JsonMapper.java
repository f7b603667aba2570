// Proximity SDK stand-in: the SDK's JSON mapper, on gson.
package com.ralrelix.internal.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class JsonMapper {
	private final Gson gson = new Gson();

	public <T> T readValue(Class<T> type, String json) {
		return gson.fromJson(json, type);
	}

	public String writeValueAsString(Object value) throws JsonWriteException {
		try {
			return gson.toJson(value);
		} catch (RuntimeException e) {
			throw new JsonWriteException(e);
		}
	}

	/** Pretty-printed JSON of the value (gson indents by two spaces whatever the indent asked). */
	public static String toString(Object value, int indent) {
		return new GsonBuilder().setPrettyPrinting().create().toJson(value);
	}
}
