package unnamed;

import android.app.Activity;

import androidx.palette.graphics.Palette;

import org.valrito.noorreader.bibliography.BiblioActivity;
import org.valrito.noorreader.search.BookTitleSearchFragment;
import org.valrito.noorreader.search.LibrarySearchActivity;

/**
 * Holds the activity for the title search's callbacks (LibrarySearchActivity) and colours the
 * book-info screen's toolbar from its header picture (BiblioActivity).
 */
public final class BookTitleCallbackHolder implements BookTitleSearchFragment.BookTitleSearchCallback, Palette.PaletteAsyncListener {
    public final Activity activity;

    public BookTitleCallbackHolder(LibrarySearchActivity activity) {
        this.activity = activity;
    }

    public BookTitleCallbackHolder(BiblioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGenerated(Palette palette) {
        if (activity instanceof BiblioActivity) {
            PaletteCallback.apply(((BiblioActivity) activity).collapsingToolbar, palette);
        }
    }
}
