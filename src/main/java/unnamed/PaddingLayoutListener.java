/*
 * One-shot global-layout listener. Once the comment header is measured, it sets the recycler
 * view's top padding to the header height plus 5 px and the empty layout's to plus 10 px, keeping
 * their other padding.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import org.valrito.noorreader.store.ui.CommentsFragment;

public final class PaddingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CommentsFragment owner;

    public PaddingLayoutListener(CommentsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        ViewTreeObserver observer = this.owner.commentHeader.getViewTreeObserver();
        View rootView = this.owner.recyclerView;
        rootView.setPadding(rootView.getPaddingLeft(), this.owner.commentHeader.getHeight() + 5, this.owner.recyclerView.getPaddingRight(), this.owner.recyclerView.getPaddingBottom());
        View statusView = this.owner.emptyLayout;
        statusView.setPadding(statusView.getPaddingLeft(), this.owner.commentHeader.getHeight() + 10, this.owner.emptyLayout.getPaddingRight(), this.owner.emptyLayout.getPaddingBottom());
        // Removes itself from the header's observer, so it must be added there and runs once.
        observer.removeOnGlobalLayoutListener(this);
    }
}
