/*
 * Supplies list rows for books whose work isn't finished, one BookContext per row. At most one row
 * is expanded at a time: selectedTag holds that book's id, and getView expands the matching row.
 * Both click listeners are shared by all rows and find their target through view tags set in
 * getView. A row click toggles the selection, and a retry click re-runs a book's work and then
 * reloads the whole list from the service's unfinished-books query.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.view.IndexingStatusItemView;

public final class IndexingStatusAdapter extends ArrayAdapter<BookContext> {
    public ItemClickListener itemClickListener;
    public RetryClickListener retryListener;
    public String selectedTag;

    public IndexingStatusAdapter(Context context) {
        super(context, 0);

        retryListener = new RetryClickListener();
        itemClickListener = new ItemClickListener();
    }

    @Override
    public final long getItemId(int position) {
        // The id depends only on bookId, not on position, so it stays the same across reloads.
        return getItem(position).bookId.hashCode();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A recycled row is reused when given; the inflated layout must be an
        // IndexingStatusItemView for the cast below.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.indexing_status_item_layout, parent,
                    false);
        }

        BookContext book = getItem(position);
        IndexingStatusItemView statusView = (IndexingStatusItemView) view;
        statusView.setData(book);
        statusView.setDetailVisible(book.bookId.equals(selectedTag));
        // The retry button carries the row position as a string, which RetryClickListener decodes.
        // The row itself carries the book id, which ItemClickListener reads.
        statusView.getRetryButton().setTag("" + position);
        statusView.setOnRetryClickListener(retryListener);

        statusView.setTag(book.bookId);
        statusView.setOnClickListener(itemClickListener);

        return view;
    }

    public final class RetryClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // Position stays -1 when the tag is missing or not a number, so the click is ignored.
            int position = -1;
            try {
                position = Integer.decode((String) v.getTag());
            } catch (Exception e) {
            }
            if (position < 0) {
                return;
            }

            IndexingStatusAdapter adapter = IndexingStatusAdapter.this;

            BookContext book = adapter.getItem(position);
            if (book != null) {
                if (book.state != null) {
                    // Before retrying, the book's row is collapsed if it was the expanded one.
                    if (book.bookId.equals(adapter.selectedTag)) {
                        adapter.selectedTag = null;
                    }
                    book.retry();
                    adapter.notifyDataSetChanged();
                }
            }

            // Every click with a valid position rebuilds the list, whether or not a retry ran. The
            // list is cleared and refilled from the unfinished books, and the query's cursor is
            // closed after its rows are added. If there is no service, the list stays empty.
            adapter.clear();
            BookService service = ReaderApp.getBookService();
            if (service != null) {
                ResultCursorList books = service.queryUnfinishedBooks();
                adapter.addAll(books);

                Cursor cursor = books.cursor;
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public final class ItemClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            String tag = (String) v.getTag();

            // Rows without a book id tag are ignored.
            if (!StringChecks.isEmpty(tag)) {
                // Tapping another row expands it and redraws the list, so getView collapses the
                // row that was open before. Tapping the open row collapses just that view, with no
                // redraw.
                if (!tag.equals(selectedTag)) {
                    ((IndexingStatusItemView) v).setDetailVisible(true);
                    selectedTag = tag;
                    IndexingStatusAdapter.this.notifyDataSetChanged();
                } else {
                    ((IndexingStatusItemView) v).setDetailVisible(false);
                    selectedTag = null;
                }
            }
        }
    }
}
