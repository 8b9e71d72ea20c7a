package unnamed;

/**
 * An index in a directory of this device's file system.
 */
public class LocalIndexStorage extends IndexStorage {
    public final String path;

    public LocalIndexStorage(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }
}
