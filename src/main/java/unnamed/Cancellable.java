/*
 * Lets a running task be flagged as cancelled and checked for it.
 */
package unnamed;

public interface Cancellable {
    void setCancelled(boolean cancelled);
    boolean isCancelled();
}
