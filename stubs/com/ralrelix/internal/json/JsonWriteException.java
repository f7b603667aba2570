// Proximity SDK stand-in: an object could not be written as JSON.
package com.ralrelix.internal.json;

public class JsonWriteException extends Exception {
	public JsonWriteException(Throwable cause) {
		super(cause);
	}
}
