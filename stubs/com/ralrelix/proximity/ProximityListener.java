// Proximity SDK stand-in: hears whether the proximity service started.
package com.ralrelix.proximity;

public interface ProximityListener {
	void serviceStarted();

	void startServiceFailed(int errorCode, String message);
}
