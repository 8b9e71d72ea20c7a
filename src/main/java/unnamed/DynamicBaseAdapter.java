package unnamed;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that pages its data in: loadMore tells its listeners and asks loadNextPage for the
 * items after those it holds.
 */
public abstract class DynamicBaseAdapter<V extends View & BindableView<D>, D> extends BaseAdapter {
    private final List<LoadMoreListener<D>> listeners = new ArrayList<>();

    /**
     * Told of an adapter's loads: the items of a range loaded, the whole load done, and where the
     * list stands.
     */
    public interface AdapterListener<D> {
        void onPositionChanged(int position);

        void onRangeChanged(int importedSize, int totalSize);

        void onItemsLoaded(int startIndex, int endIndex, List<D> items);

        void onLoadCompleted();
    }

    public void addLoadMoreListener(LoadMoreListener<D> listener) {
        listeners.add(listener);
    }

    public void removeLoadMoreListener(LoadMoreListener<D> listener) {
        listeners.remove(listener);
    }

    public void loadMore() {
        int count = getCount();
        for (LoadMoreListener<D> listener : new ArrayList<>(listeners))
            listener.onLoadMore(count);
        loadNextPage(count);
    }

    /** Loads the items from offset on. */
    protected abstract void loadNextPage(int offset);
}
