// Proximity SDK stand-in: the error logger type the SDK's classes hold.
package com.ralrelix.logging;

public interface ErrorLogger extends ErrorLog {
}
