/*
 * Shows a book's comments in a list fed by a CommentLoader, with a factory that inflates one row
 * per comment. An inflated hint takes the list's place when it is empty, and its button opens the
 * host activity's comment dialog. Rating stats come from a separate CommentStatsLoader whose
 * callback fills the header above the list. The book id taken from the arguments in onCreateView
 * is what both the comment loader and every later stats request use. onViewCreated makes the first
 * stats request, and reload() makes another one.
 */
package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.Comment;
import org.valrito.noorreader.store.ui.view.CommentHeaderLayout;

import unnamed.BaseViewHolder;
import unnamed.CommentLoader;
import unnamed.CommentStatsLoader;
import unnamed.CommentViewHolder;
import unnamed.ViewHolderFactory;

public class CommentsFragment extends GeneralDynamicFragment<CommentViewHolder, Comment>
        implements CommentLoader.CommentListener, View.OnClickListener {

    public View emptyCommentView;
    /**
     * Starts empty and is replaced in onCreateView by the "book_id" argument, or by "0" when
     * arguments exist but lack that key.
     */
    public String bookId = "";
    /**
     * Read here in onClick and by CommentsLoadCallback, and both cast it to BookDetailActivity;
     * nothing in this class assigns it.
     */
    public CommentsListener listener;
    public CommentHeaderLayout commentHeader;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableSwipeRefresh();
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final Bundle arguments = getArguments();
        if (arguments != null) {
            bookId = arguments.getString("book_id", "0");
        }

        final View emptyView = LayoutInflater.from(getActivity()
        ).inflate(R.layout.layout_hint_empty_comment, null);

        emptyCommentView = emptyView;
        // The hint's button is this class's only registration as a click listener, so onClick
        // always comes from that button.
        emptyCommentView.findViewById(R.id.btn_empty_comment).setOnClickListener(this);

        this.emptyView = emptyView;

        final View root = super.onCreateView(inflater, container, savedInstanceState);
        root.setBackgroundColor(Color.TRANSPARENT);
        // The header keeps the visibility its layout gives it; CommentsLoadCallback makes it
        // visible only when the stats report at least one rating.
        commentHeader = root.findViewById(R.id.comment_book_header);
        final CommentLoader commentLoader = new CommentLoader(getActivity(), bookId);
        // The loader reports back through CommentLoader.CommentListener, which this fragment
        // implements.
        commentLoader.listener = this;
        setViewHolderFactory(new CommentViewHolderFactory());
        setDataSource(commentLoader);

        return root;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.comments_book_fragment_layout;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView.addOnScrollListener(new BookDetailScrollListener(this));

        // Nested scrolling lets the list scroll together with a scrolling parent.
        recyclerView.setNestedScrollingEnabled(true);

        // Stats are requested here and again on every reload, and each request gets its own
        // CommentsLoadCallback.
        final CommentStatsLoader statsLoader = new CommentStatsLoader(bookId);
        statsLoader.callback = new CommentsLoadCallback(this);
        statsLoader.execute();
    }

    @Override
    public final void reload() {

        // The base class refreshes the list first, and then the stats are fetched again so the
        // header matches the reloaded data.
        reloadIfEmpty(false);

        final CommentStatsLoader statsLoader = new CommentStatsLoader(bookId);
        statsLoader.callback = new CommentsLoadCallback(this);
        statsLoader.execute();
    }

    @Override
    public final void onClick(@NonNull View view) {
        // Without a listener the button does nothing.
        if (listener != null) {
            ((BookDetailActivity) listener).showCommentDialog();
        }
    }

    public interface CommentsListener {
    }

    public static final class CommentViewHolderFactory implements ViewHolderFactory<CommentViewHolder, Comment> {

        /**
         * Defaults to UNKNOWN and nothing in this file changes it, so every row is tagged UNKNOWN
         * unless a caller sets this field first.
         */
        public StoreService.StoreLanguage language = StoreService.StoreLanguage.UNKNOWN;

        @NonNull
        @Override
        public final BaseViewHolder createViewHolder(@NonNull Context context, @NonNull ViewGroup parent) {

            final View commentItemView = LayoutInflater.from(context)
                    .inflate(R.layout.comment_list_item, parent, false);

            // The language travels with the row view under the R.id.lang key, so it is available
            // wherever the row view is.
            commentItemView.setTag(R.id.lang, language);

            final CommentViewHolder viewHolder = new CommentViewHolder(commentItemView);

            return viewHolder;
        }
    }
}
