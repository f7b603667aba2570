// Proximity SDK stand-in: paths of the SDK cloud's endpoints.
package com.ralrelix.internal.net.api;

public final class Endpoints {
	public static final String CLIENT_LOGS = "v1/client-logs";
	public static final String CLIENTS = "v1/clients";
	public static final String PLACE_STATE = "v1/place-state";
}
