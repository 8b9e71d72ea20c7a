package unnamed;

import org.valrito.noorreader.view.StoreView;

/**
 * Loads a StoreView's next page: posted when the view is made, and again when a load found no
 * network or failed. Without a network (neither the network receiver's flag nor the device says
 * there is one) it tries again after DELAY.
 */
public final class StoreRetryRunnable implements Runnable {
    /** Milliseconds between two tries. */
    public static final long DELAY = 5000;

    private final StoreView view;

    public StoreRetryRunnable(StoreView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (StoreView.isNetworkConnected() || NetworkUtils.isConnected(view.getContext()))
            StoreView.loadNextPage(view);
        else
            view.postDelayed(this, DELAY);
    }
}
