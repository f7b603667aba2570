// Proximity SDK stand-in: the SDK's places, kept in memory and written to a JSON file per transaction.
package com.ralrelix.internal.places;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlaceStore {
	private final Map<String, InternalPlace> places = new LinkedHashMap<String, InternalPlace>();
	private final File file;
	private final Gson gson = new Gson();

	public PlaceStore(File file) {
		this.file = file;
		try (Reader r = new FileReader(file)) {
			List<InternalPlace> saved = gson.fromJson(r, new TypeToken<List<InternalPlace>>() {}.getType());
			for (InternalPlace place : saved) {
				places.put(place.getUuid(), place);
			}
		} catch (Exception e) {
			// no saved places yet
		}
	}

	public Transaction beginTransaction() {
		return new Transaction() {
			@Override
			public void end() throws IOException {
				try (Writer w = new FileWriter(file)) {
					gson.toJson(getPlaces(), w);
				}
			}
		};
	}

	public synchronized void save(Transaction transaction, InternalPlace place) throws IOException {
		places.put(place.getUuid(), place);
	}

	public synchronized List<InternalPlace> getPlaces() {
		return new ArrayList<InternalPlace>(places.values());
	}

	public synchronized InternalPlace findPlace(String uuid) {
		return places.get(uuid);
	}

	public Iterator<InternalPlace> getPlacesForGeofence(String geofenceId) {
		List<InternalPlace> found = new ArrayList<InternalPlace>();
		for (InternalPlace place : getPlaces()) {
			if (place.hasGeofence(geofenceId)) {
				found.add(place);
			}
		}
		return found.iterator();
	}
}
