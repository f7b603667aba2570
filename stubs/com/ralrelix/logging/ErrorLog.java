// Proximity SDK stand-in: logs errors; "{}" in the message takes the next argument.
package com.ralrelix.logging;

public interface ErrorLog {
	void e(String message, Object... args);
}
