package unnamed;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's rows in an order, less the ones a filter leaves out; a subclass loads them in an
 * order and makes their views.
 */
public abstract class SortableBookAdapter<T, O> extends BaseAdapter {

    /** Keeps the rows it accepts. */
    public interface Filter<T> {
        boolean accept(T item);
    }

    protected final List<T> items = new ArrayList<>();
    private Filter<T> filter;
    private O order;

    /** The rows in the given order (a default one for null). */
    protected abstract List<T> load(O order);

    public void filterAndSort(Filter<T> filter, O order) {
        this.filter = filter;
        this.order = order;
        items.clear();
        List<T> loaded = load(order);
        if (loaded != null)
            for (T item : loaded)
                if (filter == null || filter.accept(item))
                    items.add(item);
        notifyDataSetChanged();
    }

    public void sortBy(O order) {
        filterAndSort(filter, order);
    }

    /** Loads the rows again, with no filter. */
    public void reset() {
        filterAndSort(null, order);
    }

    /** Loads the rows again, in the same order and filter. */
    public void refresh() {
        filterAndSort(filter, order);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
