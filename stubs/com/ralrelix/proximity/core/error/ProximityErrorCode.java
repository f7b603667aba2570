// Proximity SDK stand-in: internal error codes.
package com.ralrelix.proximity.core.error;

public enum ProximityErrorCode {
	PROXIMITY_INTERNAL_JSON_PARSE_ERROR, PROXIMITY_INTERNAL_BLE_ADV_INVALID
}
