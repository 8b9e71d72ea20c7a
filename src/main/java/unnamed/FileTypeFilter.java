package unnamed;

import java.io.File;

/**
 * The kinds of entries a CompositeFilter looks at.
 */
public enum FileTypeFilter {
    /** Files and folders alike. */
    ALL;

    public boolean accepts(File file) {
        return true;
    }
}
