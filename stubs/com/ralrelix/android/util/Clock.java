// Proximity SDK stand-in: a time source that also knows the device's time zone.
package com.ralrelix.android.util;

import java.util.TimeZone;

public interface Clock extends TimeSource {
	TimeZone getTimeZone();
}
