// Proximity SDK stand-in: the registered filters of one kind.
package com.zalsavo.faar.service.util;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FilterCollection<T> implements Iterable<T> {
	private final List<T> filters = new CopyOnWriteArrayList<T>();

	@Override
	public Iterator<T> iterator() {
		return filters.iterator();
	}
}
