/*
 * Keeps the rows of a paged list in memory and fills them from a PagedLoader. loadMore asks the
 * current loader for a page. loadCompleteListener appends the rows that arrive and tells every
 * PagingListener how the load went: started, page loaded or failed, then finished. The loading
 * flag lets only one request run at a time, and reset clears both the rows and the flag. Rows are
 * built by viewHolderFactory and bound from items.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items a PagedLoader delivers page by page, each page appended after the last; rows
 * come from viewHolderFactory.
 */
public class LibraryAdapter<V extends BaseViewHolder, D> extends PagingAdapter<V, D> {
    public final Context context;
    public final ArrayList<D> items = new ArrayList<>();
    public PagedLoader<D> loader;
    public ViewHolderFactory<V, D> viewHolderFactory;
    /**
     * True from loadMore until the loader's result arrives or reset runs; while it is set,
     * loadMore does nothing.
     */
    public boolean loading;

    public final Loader.OnLoadCompleteListener loadCompleteListener = new Loader.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(Loader source, Object data) {
            // a page of a loader already replaced is dropped
            if (source != loader)
                return;
            // Cleared before the listeners are told, so a listener may call loadMore again from
            // onPageLoaded or onLoadFinished.
            loading = false;
            DataSource<D> page = (DataSource<D>) data;
            // A null page counts as empty, not failed: no rows are added, but onPageLoaded still
            // runs, with null.
            if (page != null && page.hasError()) {
                for (PagingListener<D> listener : listenerList())
                    listener.onLoadFailed(page.getErrorCode(), page.getErrorMessage());
            } else {
                List<D> more = page != null ? page.getData() : null;
                if (more != null && !more.isEmpty()) {
                    // Example: with 20 rows held and a page of 10, rows 20 to 29 are announced as
                    // inserted.
                    int start = items.size();
                    items.addAll(more);
                    notifyItemRangeInserted(start, more.size());
                }
                for (PagingListener<D> listener : listenerList())
                    listener.onPageLoaded(loader.pageSize, more);
            }
            // onLoadFinished follows both a failure and a loaded page.
            for (PagingListener<D> listener : listenerList())
                listener.onLoadFinished();
        }
    };

    public LibraryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderFactory.create(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public void onViewRecycled(V holder) {
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void loadMore() {
        if (loader == null || loading)
            return;
        loading = true;
        for (PagingListener<D> listener : listenerList())
            listener.onLoadStarted();
        // The result comes back through loadCompleteListener, which drops it unless its source is
        // still this loader.
        loader.forceLoad();
    }

    @Override
    public void reset() {
        // Clearing the flag lets the next loadMore start at once, even if a request was pending;
        // the loader itself is kept.
        loading = false;
        if (loader != null)
            loader.reset();
        clear();
        for (PagingListener<D> listener : listenerList())
            listener.onLoadCanceled();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public D getItem(int position) {
        return items.get(position);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    public void add(D item) {
        items.add(item);
        // The new row is always the last, so its index is the size after adding.
        notifyItemInserted(items.size() - 1);
    }

    public void remove(Object item) {
        // remove and updateItem find the row by equals and act on the first match only; an item
        // not held is ignored.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /** Puts item in place of the equal one held and redraws its row. */
    public void updateItem(D item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.set(index, item);
            notifyItemChanged(index);
        }
    }

    public int getCount() {
        return getItemCount();
    }
}
