/*
 * Loads the library's series from the SQLite library service in the requested order, falling back
 * to title order. Each row reuses or inflates a DocumentListItemView and binds it with no
 * decorating callback. The static filter factory matches a trimmed, lower-cased query against each
 * book's title and its main author's name.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.view.DocumentListItemView;
import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

/**
 * The library's books as list rows (DocumentListItemView), from the older library service.
 */
public class BookListAdapter extends SortableBookAdapter<Book, SortOrder> {

    public BookListAdapter() {
        reset();
    }

    /** Keeps the books whose title or main author holds the text; null (no filter) for none. */
    public static Filter<Book> createFilter(String text) {
        // A blank query such as "  " returns null instead of a filter that keeps everything.
        if (text == null || text.trim().isEmpty())
            return null;
        final String query = text.trim().toLowerCase(Locale.getDefault());
        return new Filter<Book>() {
            @Override
            public boolean accept(Book book) {
                // && binds tighter than ||, so the author is checked only when the title misses
                // and a main creator exists.
                return contains(book.getTitle(), query)
                        || book.getMainCreator() != null && contains(book.getMainCreator().getName(), query);
            }
        };
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }

    @Override
    protected List<Book> load(SortOrder order) {
        return SQLiteLibraryService.getInstance().getSeriesInfos(order != null ? order : SortOrder.TITLE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so convertView must come from this adapter's own layout
        // for the cast to hold.
        DocumentListItemView view = (DocumentListItemView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_item, parent, false));
        view.bind(getItem(position), null);
        return view;
    }
}
