// Proximity SDK stand-in: iterates the live items of a list of weak references, dropping dead ones.
package com.ralrelix.android.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WeakReferenceIterator<T> implements Iterator<T> {
	private final Iterator<T> live;

	public WeakReferenceIterator(List<WeakReference<T>> refs) {
		List<T> items = new ArrayList<T>();
		for (Iterator<WeakReference<T>> it = refs.iterator(); it.hasNext();) {
			T item = it.next().get();
			if (item == null) {
				it.remove();
			} else {
				items.add(item);
			}
		}
		live = items.iterator();
	}

	@Override
	public boolean hasNext() {
		return live.hasNext();
	}

	@Override
	public T next() {
		return live.next();
	}
}
