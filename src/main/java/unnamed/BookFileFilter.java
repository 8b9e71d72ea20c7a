package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Locale;

/**
 * The book files (.mbk) waiting in a folder to be imported.
 */
public class BookFileFilter implements FileFilter {

    /** Declares the IOException its callers catch; it throws none. */
    public BookFileFilter(Context context) throws IOException {
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".mbk");
    }
}
