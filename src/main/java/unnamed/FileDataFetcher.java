/*
 * Glide Resource that wraps a File: get returns it, the resource class is the file's runtime
 * class, size is always reported as 1, and recycle releases nothing.
 */
package unnamed;

import java.io.File;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public final class FileDataFetcher implements Resource {

    public final Object file;

    public FileDataFetcher(File file) {
        // A null file fails here at construction, so get never returns null.
        Preconditions.checkNotNull(file);
        this.file = file;
    }

    @Override
    public final void recycle() {

    }

    @Override
    public final Class<File> getResourceClass() {
        return (Class<File>)file.getClass();
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public final Object get() {
        return this.file;
    }
}
