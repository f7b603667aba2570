// Proximity SDK stand-in: the info logger type the SDK's classes hold.
package com.ralrelix.logging;

public interface InfoLogger extends Logger {
}
