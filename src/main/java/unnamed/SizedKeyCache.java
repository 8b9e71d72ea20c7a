package unnamed;

import java.util.ArrayDeque;

/**
 * Cache whose keys carry a model plus a width and height; keys are pooled and go back to the
 * pool when they are evicted.
 *
 * @param <A> The type of the model held by a key.
 * @param <B> The type of the cached value.
 */
public final class SizedKeyCache<A, B> {

  public final KeyRecycler cache;

  public SizedKeyCache() {
    // Default capacity of 250, in the units LruCache uses.
    this(250);
  }

  public SizedKeyCache(long size) {
    this.cache = new KeyRecycler(size);
  }

  /**
   * Keys are reused. Once a key is evicted, obtain may overwrite its fields, so a key must not be
   * kept after it is handed to the cache.
   */
  public static final class SizedKey<A> {

    public int height;
    public A model;
    public int width;

    public static final ArrayDeque keyPool;

    static {
      char[] hexChars = BitmapUtil.chars;
      keyPool = new ArrayDeque(0);
    }

    /**
     * The pool starts empty and grows only through evictions. Width and height are reset to 0 for
     * the caller to set.
     */
    public static SizedKey obtain(Object model) {
      SizedKey poll;

      ArrayDeque arrayDeque = keyPool;
      synchronized (arrayDeque) {
        poll = (SizedKey) arrayDeque.poll();
      }
      if (poll == null) {
        poll = new SizedKey();
      }

      poll.model = model;
      poll.height = 0;
      poll.width = 0;

      return poll;
    }

    @Override
    public final boolean equals(Object obj) {
      boolean equal = false;
      if (obj instanceof SizedKey) {
        SizedKey other = (SizedKey) obj;
        // model must be non-null; equals and hashCode dereference it.
        if (this.height == other.height && this.width == other.width && this.model.equals(other.model)) {
          equal = true;
        }
        return equal;

      } else {
        return false;
      }
    }

    @Override
    public final int hashCode() {
      // Example: width 2 and height 3 give (2*31+3)*31 = 2015, plus the model's hash.
      return (this.model.hashCode() + ((this.width * 31) + this.height) * 31);
    }
  }

}
