package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list adapter that loads its items a page at a time and tells its listeners how it goes. */
public abstract class PagingAdapter<V extends BaseViewHolder, D> extends RecyclerView.Adapter<V> {
    public final ArrayList<PagingListener<D>> listeners = new ArrayList<>();

    /** Drops the items and any load under way, so the next loadMore starts from the first page. */
    public abstract void reset();

    /** Asks for the next page; does nothing while a page is loading. */
    public abstract void loadMore();

    public void addPagingListener(PagingListener<D> listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removePagingListener(PagingListener<D> listener) {
        listeners.remove(listener);
    }

    /** A copy, so a listener may remove itself while being told. */
    List<PagingListener<D>> listenerList() {
        return new ArrayList<>(listeners);
    }
}
