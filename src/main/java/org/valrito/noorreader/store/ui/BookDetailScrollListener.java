/*
 * Shows or hides the edit-comment floating button as the comments list scrolls, but only while the
 * book detail pager is on its first page and the comments fragment has a listener.
 */
package org.valrito.noorreader.store.ui;

import androidx.recyclerview.widget.RecyclerView;

public final class BookDetailScrollListener extends RecyclerView.OnScrollListener {
    public final CommentsFragment fragment;

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        CommentsFragment.CommentsListener listener = this.fragment.listener;
        if (listener != null) {
            // Positive dy (scrolling toward later items) hides the button; zero or negative dy
            // falls to the else branch and shows it, so an event with dy of 0 also shows it.
            if (dy > 0) {
                BookDetailActivity activity = (BookDetailActivity) listener;
                if (activity.pager.getCurrentItem() == 0) {
                    activity.editCommentFab.hide();
                }
            } else {
                BookDetailActivity activity = (BookDetailActivity) listener;
                if (activity.pager.getCurrentItem() == 0) {
                    activity.editCommentFab.show();
                }
            }
        }

    }

    public BookDetailScrollListener(CommentsFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
