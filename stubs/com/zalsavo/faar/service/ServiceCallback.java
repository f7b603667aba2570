// Proximity SDK stand-in: result callback of the SDK's services.
package com.zalsavo.faar.service;

public interface ServiceCallback<T> {
	void success(T value);

	void failure(int statusCode, String message);
}
