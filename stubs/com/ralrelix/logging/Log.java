// Proximity SDK stand-in: the root of the SDK's logger types.
package com.ralrelix.logging;

public interface Log {
}
