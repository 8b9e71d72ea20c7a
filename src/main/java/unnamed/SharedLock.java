/*
 * Holds one static Object for code elsewhere to synchronize on.
 */
package unnamed;

public final class SharedLock {

    public static final Object lock = new Object();

}
