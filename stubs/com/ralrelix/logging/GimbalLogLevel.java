// Proximity SDK stand-in: the SDK's log levels.
package com.ralrelix.logging;

public enum GimbalLogLevel {
	INFO, DEBUG
}
