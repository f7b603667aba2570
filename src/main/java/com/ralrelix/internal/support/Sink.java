/*
 * Single-method consumer interface; WeakList implements it to add items.
 */
package com.ralrelix.internal.support;

public interface Sink<T> {
	public void accept(T t);
}
