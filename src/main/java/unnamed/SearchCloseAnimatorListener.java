/*
 * Drives the close animation of a search view. When the animation starts, the search text field
 * loses focus. When it ends, the card and header views are hidden and the optional close listener
 * is told.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.lapism.searchview.widget.SearchEditText;

import org.valrito.noorreader.store.ui.view.SearchViewEx$CloseHandler;

public final class SearchCloseAnimatorListener extends AnimatorListenerAdapter {

    public final CardView cardView;

    public final SearchHeaderView headerView;
    public final OnSearchCloseListener listener;
    public final SearchEditText searchEditText;

    public SearchCloseAnimatorListener(CardView cardView, SearchHeaderView headerView, OnSearchCloseListener listener, SearchEditText searchEditText) {
        this.cardView = cardView;
        this.headerView = headerView;
        this.listener = listener;
        this.searchEditText = searchEditText;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        searchEditText.clearFocus();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The views are hidden only when the animation ends, so they stay visible while it plays.
        cardView.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        // The listener may be null; a non-null listener must be a SearchViewEx$CloseHandler, or
        // the cast throws ClassCastException.
        if (listener != null) {
            ((SearchViewEx$CloseHandler) listener).onClosed();
        }
    }

}
