/*
 * Lifecycle contract with start, stop, release and an active-state query.
 */
package unnamed;

public interface BackPressedCallback {

    void start();

    void stop();

    void release();

    boolean isActive();
}
