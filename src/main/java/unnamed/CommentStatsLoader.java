package unnamed;

import org.valrito.noorreader.store.StoreService;

/**
 * Fetches a book's rating summary (average and the count of each rate) in the background.
 */
public final class CommentStatsLoader extends BackgroundTask {
    public final String bookId;

    public CommentStatsLoader(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return StoreService.getInstance().getBookRate(bookId);
    }
}
