// Proximity SDK stand-in: a communication (message) sent to the app.
package com.ralrelix.android;

public interface Communication {
	String getIdentifier();
}
