// Proximity SDK stand-in: reads the SDK cloud's JSON error body; null when it is not JSON.
package com.ralrelix.proximity.core.service.protocol.parser;

import com.ralrelix.internal.InternalUtils;
import com.ralrelix.proximity.core.error.ProximityException;
import com.ralrelix.proximity.core.service.protocol.ServerError;

public final class ServerErrorParserImpl implements ServerErrorParser {
	@Override
	public ServerError parse(String errorText) {
		try {
			return InternalUtils.fromJson(errorText, ServerError.class);
		} catch (ProximityException e) {
			return null;
		}
	}
}
