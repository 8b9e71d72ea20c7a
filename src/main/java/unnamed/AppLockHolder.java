/*
 * Holds a new AppLock and, on construction, creates and discards an AppLockSetup.
 */
package unnamed;

public final class AppLockHolder {
    public final AppLock lock = new AppLock();

    public AppLockHolder() {
        new AppLockSetup();
    }
}
