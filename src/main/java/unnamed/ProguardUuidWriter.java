/*
 * Task that persists a ProGuard UUID as proguard-uuid.json through the OptionsPersister, or
 * deletes that file from the .options-cache directory when the UUID is null.
 */
package unnamed;

public final class ProguardUuidWriter implements Runnable {
    public final OptionsPersister directory;
    public final String uuid;

    public ProguardUuidWriter(OptionsPersister directory, String uuid) {
        this.directory = directory;
        this.uuid = uuid;
    }

    @Override
    public final void run() {
        if (this.uuid == null) {
            CacheFiles.delete(this.directory.options, ".options-cache", "proguard-uuid.json");
        } else {
            this.directory.store(this.uuid, "proguard-uuid.json");
        }
    }
}
