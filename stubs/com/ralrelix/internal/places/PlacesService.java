// Proximity SDK stand-in: adds the places that a transmitter lookup names to the place store.
package com.ralrelix.internal.places;

import com.ralrelix.protocol.ProtocolPlace;

import java.io.IOException;
import java.util.List;

public final class PlacesService {
	private final PlaceStore store;

	public PlacesService(PlaceStore store) {
		this.store = store;
	}

	public void updatePlaces(String transmitterUuid, List<ProtocolPlace> places) throws IOException {
		Transaction transaction = store.beginTransaction();
		try {
			for (ProtocolPlace place : places) {
				if (store.findPlace(place.getUuid()) == null) {
					store.save(transaction, new InternalPlace(place.getUuid(), place.getName(), null));
				}
			}
		} finally {
			transaction.end();
		}
	}
}
