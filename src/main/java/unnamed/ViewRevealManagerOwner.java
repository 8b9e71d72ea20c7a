/*
 * Exposes one getter for a ViewRevealManager.
 */
package unnamed;

public interface ViewRevealManagerOwner {
    ViewRevealManager getViewRevealManager();
}
