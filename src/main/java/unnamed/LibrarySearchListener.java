/*
 * AuthorSearchFragment callback that holds the LibrarySearchActivity it was made for and declares
 * no methods besides its constructor.
 */
package unnamed;

import org.valrito.noorreader.search.AuthorSearchFragment;
import org.valrito.noorreader.search.LibrarySearchActivity;

public final class LibrarySearchListener implements AuthorSearchFragment.AuthorSearchCallback {

    public final LibrarySearchActivity activity;

    public LibrarySearchListener(LibrarySearchActivity activity) {
        this.activity = activity;
    }
}
