/*
 * Abstract cache backed by a concurrent map. Subclasses supply how to build a missing value, how
 * to derive a key from a value, and how to persist a loaded entry.
 */
package com.ralrelix.internal.support;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class KeyedCache<K, V>
{
  protected Map<K, V> entries = new ConcurrentHashMap();
  
  public final V get(K id)
  {
    if (id == null) {
      throw new IllegalArgumentException("id cannot be null");
    }
    V value = entries.get(id);
    if (value == null) {
      // A created value is returned but not stored, so create runs again on every miss.
      value = create(id);
    }
    return value;
  }
  
  public final void load(K key, Object jsonValue)
    throws IOException
  {
    V value = (V) jsonValue;
    // The map key comes from keyOf, while persist receives the caller's key, so the two may
    // differ.
    put(keyOf(value), value);
    // If persist throws, the entry is already in the in-memory map.
    persist(key, jsonValue);
  }
  
  protected final void put(K key, V entry)
  {
    if (key == null) {
      throw new IllegalArgumentException("id cannot be null");
    }
    entries.put(key, entry);
  }
  
  protected abstract V create(K id);
  
  protected abstract K keyOf(V value);
  
  abstract void persist(K key, Object value)
    throws IOException;
}
