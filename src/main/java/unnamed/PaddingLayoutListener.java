package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import org.valrito.noorreader.store.ui.StorePageFragment;

/**
 * One-shot listener that pushes content below the header once its height is known. With a header
 * of 120 px, owner.X gets top padding 125 and the status view 130.
 */
public final class PaddingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final StorePageFragment owner;

    public PaddingLayoutListener(StorePageFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        ViewTreeObserver observer = this.owner.headerView.getViewTreeObserver();
        View rootView = this.owner.X;
        rootView.setPadding(rootView.getPaddingLeft(), this.owner.headerView.getHeight() + 5, this.owner.X.getPaddingRight(), this.owner.X.getPaddingBottom());
        View statusView = this.owner.statusView;
        statusView.setPadding(statusView.getPaddingLeft(), this.owner.headerView.getHeight() + 10, this.owner.statusView.getPaddingRight(), this.owner.statusView.getPaddingBottom());
        // Removed after the first layout so padding is set once, from the first measured header
        // height.
        observer.removeOnGlobalLayoutListener(this);
    }
}
