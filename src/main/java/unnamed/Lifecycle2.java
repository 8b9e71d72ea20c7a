package unnamed;

/**
 * Start and stop hooks, a final release, and an isActive status check.
 */
public interface Lifecycle2 {

    void start();

    void stop();

    void release();

    boolean isActive();
}
