package unnamed;

import java.io.File;

/**
 * Room left where the books are stored.
 */
public class FileContentReader {

    /** Free bytes on the volume of the storage folder. */
    public static long getFreeSpace() {
        return new File(AppSettings.getInstance().getStorageFolder()).getUsableSpace();
    }
}
