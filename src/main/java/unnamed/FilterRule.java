/*
 * A file filter that accepts an entry only when it is a folder and the rule was built with
 * FilterType.FILE and FilterMode.DIRECTORY; files are always rejected.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the entries of one kind (FilterRule(FilterType.FILE, FilterMode.DIRECTORY): the folders).
 */
public class FilterRule implements FileFilter {

    private final FilterType type;
    private final FilterMode mode;

    public FilterRule(FilterType type, FilterMode mode) {
        this.type = type;
        this.mode = mode;
    }

    @Override
    public boolean accept(File file) {
        return type == FilterType.FILE && mode == FilterMode.DIRECTORY && file.isDirectory();
    }
}
