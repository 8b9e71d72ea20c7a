package unnamed;

/**
 * Something that can be shut down.
 */
public interface Shutdownable {

    /**
     * Shuts down this instance, allowing resources it might hold to be freed.
     */
    void shutdown();

}
