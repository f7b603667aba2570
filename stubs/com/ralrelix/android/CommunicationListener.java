// Proximity SDK stand-in: the app hears communications at places and from push.
package com.ralrelix.android;

import java.util.Collection;

public interface CommunicationListener {
	void communicationsOnPlaceEntry(Collection<Communication> communications, Place place, long entryTime);

	void communicationsOnPlaceExit(Collection<Communication> communications, Place place, long entryTime, long exitTime);

	void communicationFromPush(Communication communication);
}
