package unnamed;

/**
 * Where an index lives; an index helper opens its reader and writer on getPath().
 */
public abstract class IndexStorage {
    public abstract String getPath();
}
