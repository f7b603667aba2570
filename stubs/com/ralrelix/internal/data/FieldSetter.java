// Proximity SDK stand-in: sets a private field of a class by its name.
package com.ralrelix.internal.data;

import java.lang.reflect.Field;

public final class FieldSetter<T> {
	private final Class<T> type;

	public FieldSetter(Class<T> type) {
		this.type = type;
	}

	public void set(T target, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(name, e);
		}
	}
}
