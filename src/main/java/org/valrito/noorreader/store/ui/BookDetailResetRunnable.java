/*
 * Runs only for pager position 0: it clears showFabOnFirstPage on the book detail activity reached
 * through the comments fragment's listener, and does nothing when that listener is null.
 */
package org.valrito.noorreader.store.ui;

public final class BookDetailResetRunnable implements Runnable {
    public final CommentsFragment fragment;
    public final int position;

    @Override
    public final void run() {
        if (this.position == 0) {
            CommentsFragment.CommentsListener listener = this.fragment.listener;
            if (listener != null) {
                BookDetailActivity activity = (BookDetailActivity) listener;
                activity.showFabOnFirstPage = false;
            }
        }

    }

    public BookDetailResetRunnable(CommentsFragment fragment, int position) {
        super();
        this.fragment = fragment;
        this.position = position;
    }
}
