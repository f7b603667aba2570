/*
 * Thread-safe list that holds its items through weak references, so adding an item does not keep
 * it from being garbage-collected. Adding, removing and creating an iterator all share the
 * instance lock.
 */
package com.ralrelix.internal.support;

import com.ralrelix.android.util.WeakReferenceIterator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class WeakList<T>
  implements Sink<T>, Iterable<T>
{
  private List<WeakReference<T>> items = new ArrayList();
  
  @Override
  public final synchronized void accept(T o)
  {
    // Null items are ignored, so every stored reference starts out non-null.
    if (o != null)
    {
      WeakReference<T> weakReference = new WeakReference<T>(o);
      items.add(weakReference);
    }
  }
  
  public final synchronized void remove(T o)
  {
    if (items.size() > 0)
    {
      ListIterator<WeakReference<T>> it = items.listIterator();
      while (it.hasNext())
      {
        WeakReference<T> ref = it.next();
        T item = ref.get();
        // Matches by identity, not equals, and removes only the first match.
        if (item == o)
        {
          it.remove();
          break;
        }
        // Cleared references met before the match are pruned along the way.
        if (item == null) {
          it.remove();
        }
      }
    }
  }
  
  @Override
  public synchronized Iterator<T> iterator()
  {
    return new WeakReferenceIterator<>(items);
  }
}
