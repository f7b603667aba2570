// Proximity SDK stand-in: a visit to a transmitter.
package com.ralrelix.proximity;

import com.ralrelix.proximity.impl.TransmitterInternal;

public interface Visit {
	TransmitterInternal getTransmitter();
}
