// Proximity SDK stand-in: result callback of the proximity service calls.
package com.ralrelix.proximity;

public interface ProximityCallback<T> {
	void success(T value);

	void failure(int errorCode, String errorMessage);
}
