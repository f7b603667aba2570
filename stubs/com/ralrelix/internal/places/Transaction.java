// Proximity SDK stand-in: a batch of place saves, written out when it ends.
package com.ralrelix.internal.places;

import java.io.IOException;

public interface Transaction {
	void end() throws IOException;
}
