package unnamed;

import android.view.View;

import org.valrito.android.widget.DynamicRecyclerView;

/** Shows a DynamicRecyclerView's loading view: the header while the list is empty, else the footer. */
public final class ViewRunnable implements Runnable {
    private final DynamicRecyclerView<?, ?> view;

    public ViewRunnable(DynamicRecyclerView<?, ?> view) {
        this.view = view;
    }

    @Override
    public void run() {
        boolean empty = view.dataAdapter == null || view.dataAdapter.getItemCount() == 0;
        View loading = empty ? view.loadingHeaderView : view.loadingFooterView;
        if (loading != null)
            loading.setVisibility(View.VISIBLE);
    }
}
