/*
 * Loads one book's comments page by page from the store service and reports each page's size to
 * the comments fragment. loadPage converts the offset to a page number, maps error code -2 onto
 * status 1, and posts a reset runnable to the UI thread with the item count, or zero for an empty
 * or null page, while the fragment is attached.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.Comment;
import org.valrito.noorreader.store.ui.BookDetailResetRunnable;
import org.valrito.noorreader.store.ui.CommentsFragment;

public final class CommentLoader extends PagedLoader<Comment> {

    public CommentListener listener;

    public String bookId;

    public interface CommentListener {
    }

    public CommentLoader(FragmentActivity bookDetailActivity, String bookId) {
        super(bookDetailActivity);
        this.bookId = bookId;
    }

    @Override
    public final DataSource<Comment> loadPage(int offset, int pageSize) {
        // The page index is offset divided by page size; offset 40 with size 20 requests page 2,
        // and a zero page size throws.
        ApiListResult result = StoreService.getInstance().getComments(offset / pageSize, pageSize, this.bookId);
        if (result.getErrorCode() == -2) {
            result.status = 1;
        }
        if (this.listener != null) {
            List items = result.data;
            if (items != null && items.size() != 0) {
                int size = result.data.size();
                // The listener is treated as a CommentsFragment, so any other implementation makes
                // this cast throw.
                CommentsFragment fragment = (CommentsFragment) this.listener;
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new BookDetailResetRunnable(fragment, size));
                }
            } else {
                CommentsFragment fragment = (CommentsFragment) this.listener;
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new BookDetailResetRunnable(fragment, 0));
                }
            }
        }
        return result;
    }
}
