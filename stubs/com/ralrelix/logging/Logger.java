// Proximity SDK stand-in: a logger that tells whether debug output is on.
package com.ralrelix.logging;

public interface Logger extends Log {
	boolean isDebugEnabled();
}
