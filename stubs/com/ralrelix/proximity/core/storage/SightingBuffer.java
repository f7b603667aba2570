// Proximity SDK stand-in: the sightings waiting for upload.
package com.ralrelix.proximity.core.storage;

import com.ralrelix.internal.InternalUtils;

import java.util.ArrayList;
import java.util.List;

public final class SightingBuffer<T> {
	private final List<T> items = new ArrayList<T>();

	public SightingBuffer(InternalUtils utils) {
	}

	public synchronized void add(T item) {
		items.add(item);
	}

	public synchronized List<T> getAll() {
		return new ArrayList<T>(items);
	}

	public synchronized int size() {
		return items.size();
	}

	public synchronized long getPendingCount() {
		return items.size();
	}

	/** Removes these very items; an equal one added since stays. */
	public synchronized void removeAll(List<T> uploaded) {
		for (T item : uploaded)
			for (int i = 0; i < items.size(); i++)
				if (items.get(i) == item) {
					items.remove(i);
					break;
				}
	}

	public synchronized void clear() {
		items.clear();
	}

	/** The buffer holds only this session's sightings. */
	public void clearSession() {
		clear();
	}
}
