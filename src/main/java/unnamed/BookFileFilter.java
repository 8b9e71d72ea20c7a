package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Locale;

/**
 * The book files (.mbk) waiting in a folder to be imported, less any already under the library's
 * storage folder.
 */
public class BookFileFilter implements FileFilter {

    private final String storage;

    /** Throws IOException when the storage folder's path cannot be resolved. */
    public BookFileFilter(Context context) throws IOException {
        storage = new File(AppSettings.getInstance().getStorageFolder()).getCanonicalPath() + File.separator;
    }

    @Override
    public boolean accept(File file) {
        try {
            return file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".mbk")
                    && !file.getCanonicalPath().startsWith(storage);
        } catch (IOException e) {
            return false;
        }
    }
}
