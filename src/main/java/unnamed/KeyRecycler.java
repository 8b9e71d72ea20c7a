/*
 * An LruCache whose eviction hook returns each evicted SizedKey to the shared key pool, locking
 * the pool just as SizedKey.obtain does, so keys get reused.
 */
package unnamed;

import java.util.ArrayDeque;

public final class KeyRecycler extends LruCache {

  public KeyRecycler(long size) {
    super(size);
  }

  @Override
  public final void onItemEvicted(Object key, Object value) {
    SizedKeyCache.SizedKey element = (SizedKeyCache.SizedKey) key;
    element.getClass();

    ArrayDeque arrayDeque = SizedKeyCache.SizedKey.keyPool;
    synchronized (arrayDeque) {
      arrayDeque.offer(element);
    }
  }
}
