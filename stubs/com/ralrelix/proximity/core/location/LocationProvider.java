// Proximity SDK stand-in: gives the last location fix.
package com.ralrelix.proximity.core.location;

public interface LocationProvider {
	GeoFix getLastGeoFix();
}
