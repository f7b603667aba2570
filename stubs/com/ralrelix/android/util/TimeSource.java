// Proximity SDK stand-in: a source of the current time.
package com.ralrelix.android.util;

public interface TimeSource {
	long currentTimeMillis();
}
