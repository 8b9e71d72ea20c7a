package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import org.valrito.noorreader.R;

/**
 * What the older store screens do with a book of the library: remove it, open it.
 */
public final class BookActions {

    private BookActions() {
    }

    public interface BookActionCallback {
        void onDone();
    }

    /**
     * Asks whether to remove every volume of the book from the library; once the user agrees,
     * the callback does it.
     */
    public static class BookActionBuilder {
        private final BookActionCallback callback;

        public BookActionBuilder(int bookId, BookActionCallback callback) {
            this.callback = callback;
        }

        public void run(Context context) {
            DialogHelper.showConfirmDialog(context, R.string.delete_volume_message, R.string.delete,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE)
                                callback.onDone();
                        }
                    });
        }
    }

    /**
     * Opens the book in the reader as the store's read button does (ContinueReadingHelper): after
     * the access check, at the volume last read.
     */
    public static class OpenBookAction {
        private final int bookId;

        public OpenBookAction(int bookId) {
            this.bookId = bookId;
        }

        public void run(Context context) {
            new ContinueReadingHelper(String.valueOf(bookId)).resumeReading(context);
        }
    }
}
