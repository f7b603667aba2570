// Proximity SDK stand-in: reads an error body into a ServerError.
package com.ralrelix.proximity.core.service.protocol.parser;

import com.ralrelix.proximity.core.service.protocol.ServerError;

public interface ServerErrorParser {
	ServerError parse(String errorText);
}
