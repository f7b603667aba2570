// Proximity SDK stand-in: logger access and JSON parsing that reports bad JSON as a ProximityException.
package com.ralrelix.internal;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralrelix.logging.ErrorLogger;
import com.ralrelix.logging.Logger;
import com.ralrelix.proximity.core.error.ProximityErrorCode;
import com.ralrelix.proximity.core.error.ProximityException;

public final class InternalUtils {
	public static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}

	public static ErrorLogger getErrorLogger(String name) {
		return LoggerFactory.getErrorLogger(name);
	}

	public static <T> T fromJson(String json, Class<T> type) {
		try {
			return new Gson().fromJson(json, type);
		} catch (JsonParseException e) {
			throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_JSON_PARSE_ERROR);
		}
	}
}
