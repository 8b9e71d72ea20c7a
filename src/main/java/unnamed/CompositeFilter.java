/*
 * Combines a file-kind test with a name match. An entry passes only when both accept it, and the
 * name match is not consulted for entries the kind test rejects.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the entries of a kind whose names match.
 */
public class CompositeFilter implements FileFilter {

    private final FileTypeFilter type;
    private final ExtensionMatcher matcher;

    public CompositeFilter(FileTypeFilter type, ExtensionMatcher matcher) {
        this.type = type;
        this.matcher = matcher;
    }

    @Override
    public boolean accept(File file) {
        return type.accepts(file) && matcher.matches(file);
    }
}
