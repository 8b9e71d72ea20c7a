/*
 * yu that stores nothing: a always returns null, and b ignores the key and never calls the writer.
 */
package unnamed;

import java.io.File;

public final class NoOpDiskCache implements yu {
    @Override
    public final File a(nk0 key) {
        return null;
    }

    @Override
    public final void b(nk0 key, sr writer) {
    }
}
