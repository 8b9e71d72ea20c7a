package unnamed;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.RegexFileFilter;

/**
 * Accepts the files named as book archives (.mbk, or .pbk for PDF books).
 */
public final class NameFilter extends RegexFileFilter {
    public NameFilter(IOCase caseSensitivity) {
        super(".*\\.(mbk|pbk)", caseSensitivity);
    }
}
