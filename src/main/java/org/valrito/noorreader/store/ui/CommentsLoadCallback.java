/*
 * Applies the result of a comment stats request to its CommentsFragment. On success with ratings
 * it shows the header and fills it. With zero ratings it stops the host activity from showing its
 * floating button on the first page. In every case it then adds a padding layout listener to the
 * header.
 */
package org.valrito.noorreader.store.ui;

import android.view.View;

import unnamed.ApiResponse;
import unnamed.BookRate;
import unnamed.PaddingLayoutListener;
import unnamed.ResultCallback;

public final class CommentsLoadCallback implements ResultCallback {

    public CommentsLoadCallback(CommentsFragment commentsFragment) {
        this.owner = commentsFragment;
    }

    @Override
    public final void onResult(Object result) {
        ApiResponse apiResponse = (ApiResponse) result;
        CommentsFragment commentsFragment = this.owner;
        if (!apiResponse.hasError()) {
            // A response without an error is assumed to carry a BookRate; a count of zero leaves
            // the header's visibility untouched.
            if (((BookRate) apiResponse.getData()).getCount() > 0) {
                commentsFragment.commentHeader.setVisibility(View.VISIBLE);
                commentsFragment.commentHeader.setData((BookRate) apiResponse.getData());
            } else {
                CommentsFragment.CommentsListener listener = commentsFragment.listener;
                if (listener != null) {
                    ((BookDetailActivity) listener).showFabOnFirstPage = false;
                }
            }
        }
        // This also runs when the request failed, and each stats request adds one more listener.
        commentsFragment.commentHeader.getViewTreeObserver().addOnGlobalLayoutListener(new PaddingLayoutListener(commentsFragment));
    }

    public final CommentsFragment owner;
}
