package unnamed;

import java.io.File;

/** Images of a book on storage: the book's folder, whose Image folder holds them. */
public final class LocalImageSource implements StoryBuilder.ImageSource {
    public final File directory;

    public LocalImageSource(File directory) {
        this.directory = directory;
    }

    @Override
    public File getDirectory() {
        return directory;
    }
}
