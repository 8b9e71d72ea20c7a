package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that pages its data in: loadMore tells its listeners and asks loadNextPage for the
 * items after those it holds; the page comes back through addItems.
 */
public abstract class DynamicBaseAdapter<V extends View & BindableView<D>, D> extends BaseAdapter {
    private final List<D> items = new ArrayList<>();
    private final List<LoadMoreListener<D>> listeners = new ArrayList<>();

    public void addLoadMoreListener(LoadMoreListener<D> listener) {
        listeners.add(listener);
    }

    public void removeLoadMoreListener(LoadMoreListener<D> listener) {
        listeners.remove(listener);
    }

    public void loadMore() {
        int count = items.size();
        for (LoadMoreListener<D> listener : new ArrayList<>(listeners))
            listener.onLoadMore(count);
        loadNextPage(count);
    }

    /** Loads the items from offset on and hands them to addItems. */
    protected abstract void loadNextPage(int offset);

    protected abstract V createView(Context context);

    public void addItems(List<D> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        V view = convertView != null ? (V) convertView : createView(parent.getContext());
        view.bind(getItem(position));
        return view;
    }
}
