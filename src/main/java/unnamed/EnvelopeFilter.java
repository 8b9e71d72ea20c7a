/*
 * Accepts only file names ending in the .envelope extension.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class EnvelopeFilter implements FilenameFilter {
    @Override
    public boolean accept(File folder, String name) {
        return name.endsWith(".envelope");
    }
}
