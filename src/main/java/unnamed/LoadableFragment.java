package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.ui.view.StoreBottomBar;

/**
 * The older store lists' fragment: a grid of items, each shown by an item view (a {@link Bindable}
 * of the given class, inflated from the given layout), filled by the loader it is given. A layout
 * that holds a {@code store_bottom_bar} frame gets the store's bottom bar in it.
 */
public class LoadableFragment<T extends LoadableFragment.Item> extends Fragment {

    /** An item of the list, known by its id. */
    public interface Item {
        int getId();
    }

    /** Loads the list's items; called off the main thread. */
    public interface ItemLoader<T> {
        List<T> loadItems() throws Exception;
    }

    protected String logTag = "LoadableFragment";
    protected final ItemAdapter adapter = new ItemAdapter();
    protected StoreBottomBar bottomBar;

    private final int layoutId;
    private final int gridId;
    private final int progressId;
    private int itemLayoutId;
    private Class<? extends View> itemViewClass;
    private int itemWidth;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int gridPadding;
    private GridView gridView;
    private View progressView;
    private ItemLoader<T> loader;
    private LoadTask loadTask;

    public LoadableFragment(int layoutId, int gridId, int progressId) {
        this.layoutId = layoutId;
        this.gridId = gridId;
        this.progressId = progressId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(layoutId, container, false);
        gridView = root.findViewById(gridId);
        progressView = root.findViewById(progressId);
        ViewGroup barFrame = root.findViewById(R.id.store_bottom_bar);
        if (barFrame != null) {
            bottomBar = new StoreBottomBar(getActivity());
            barFrame.addView(bottomBar);
        }
        applyGridLayout();
        reload();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null)
            loadTask.cancel(true);
        gridView = null;
        progressView = null;
        bottomBar = null;
    }

    public void setLoader(ItemLoader<T> loader) {
        this.loader = loader;
        if (gridView != null)
            reload();
    }

    /**
     * Loads the items again; without a loader the list stays as it is.
     */
    public void reload() {
        if (loader == null || gridView == null)
            return;
        if (loadTask != null)
            loadTask.cancel(true);
        progressView.setVisibility(View.VISIBLE);
        loadTask = new LoadTask(loader);
        loadTask.execute();
    }

    /**
     * The item views: the layout to inflate, the class of its root and the width of a grid
     * column (Integer.MAX_VALUE: one item a row).
     */
    public void setItemView(int layoutId, Class<? extends View> viewClass, int width) {
        itemLayoutId = layoutId;
        itemViewClass = viewClass;
        itemWidth = width;
        applyGridLayout();
    }

    public void setSpacing(int horizontal, int vertical) {
        horizontalSpacing = horizontal;
        verticalSpacing = vertical;
        applyGridLayout();
    }

    public void setGridPadding(int padding) {
        gridPadding = padding;
        applyGridLayout();
    }

    public Context getListContext() {
        return getActivity();
    }

    /**
     * Called after the list's items changed.
     */
    protected void onItemsChanged() {
    }

    private void applyGridLayout() {
        if (gridView == null)
            return;
        if (itemWidth == Integer.MAX_VALUE) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(GridView.AUTO_FIT);
            gridView.setColumnWidth(itemWidth);
        }
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
        // item views of another layout are not reused
        gridView.setAdapter(adapter);
    }

    private final class LoadTask extends AsyncTask<Void, Void, List<T>> {
        private final ItemLoader<T> loader;

        LoadTask(ItemLoader<T> loader) {
            this.loader = loader;
        }

        @Override
        protected List<T> doInBackground(Void... params) {
            try {
                return loader.loadItems();
            } catch (Exception e) {
                Log.e(logTag, "Unable to load the list.", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<T> items) {
            if (progressView != null)
                progressView.setVisibility(View.GONE);
            if (items != null)
                adapter.setItems(items);
        }
    }

    public final class ItemAdapter extends BaseAdapter {
        private final List<T> items = new ArrayList<T>();

        public void setItems(List<T> list) {
            items.clear();
            items.addAll(list);
            changed();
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
            return items.get(position).getId();
        }

        /**
         * The position of the item with the id, -1 when none has it.
         */
        public int findPosition(int id) {
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).getId() == id)
                    return i;
            return -1;
        }

        public void removeById(int id) {
            int position = findPosition(id);
            if (position >= 0) {
                items.remove(position);
                changed();
            }
        }

        private void changed() {
            notifyDataSetChanged();
            onItemsChanged();
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null || !itemViewClass.isInstance(view))
                view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            ((Bindable<T>) view).bind(getItem(position), null);
            return view;
        }
    }
}
