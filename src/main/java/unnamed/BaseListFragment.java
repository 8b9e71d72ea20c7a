/*
 * Builds a multiple-choice ListView over an inner adapter that holds a list of items and shows
 * each one with String.valueOf in the platform's multiple-choice row. The view exists from
 * onCreateView to onDestroyView. getCheckedCount copes when it is gone, but selectAll, deselectAll
 * and invertSelection need it. setItems replaces the contents, refreshes the rows and then tells a
 * snapshot of the listeners. Subclasses add their own setup in setupListView, which runs after the
 * adapter is attached.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The older screens' list fragment: a list of checkable rows over the items its adapter holds, each
 * showing its item's text.
 */
public class BaseListFragment<T> extends Fragment {

    protected String tag = "BaseListFragment";
    /**
     * Created with the fragment, not the view, so its items and listeners outlast onDestroyView
     * and show again when a new list attaches to it.
     */
    protected final ItemAdapter adapter = new ItemAdapter();
    protected ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        setupListView();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view gone, getCheckedCount reports 0.
        listView = null;
    }

    /**
     * Called once the list view is made, to set it up further.
     */
    public void setupListView() {
    }

    public int getCheckedCount() {
        return listView == null ? 0 : listView.getCheckedItemCount();
    }

    public void selectAll() {
        for (int i = 0; i < listView.getCount(); i++)
            listView.setItemChecked(i, true);
    }

    public void deselectAll() {
        // clearChoices only clears the stored state, so the refresh is what redraws the shown rows
        // without their check marks.
        listView.clearChoices();
        adapter.notifyDataSetChanged();
    }

    public void invertSelection() {
        // Flips each row: of three rows with only row 0 checked, rows 1 and 2 end up checked.
        for (int i = 0; i < listView.getCount(); i++)
            listView.setItemChecked(i, !listView.isItemChecked(i));
    }

    public final class ItemAdapter extends BaseAdapter {
        private final List<T> items = new ArrayList<T>();
        private final List<DynamicBaseAdapter.AdapterListener<T>> listeners = new ArrayList<>();

        public void addListener(DynamicBaseAdapter.AdapterListener<T> listener) {
            listeners.add(listener);
        }

        public void removeListener(DynamicBaseAdapter.AdapterListener<T> listener) {
            listeners.remove(listener);
        }

        /**
         * Shows the items in place of those it held, and tells the listeners.
         */
        public void setItems(List<T> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
            // A copy is iterated so a listener may add or remove listeners in its callback. With 5
            // items, each listener gets onItemsLoaded(0, 5, its own copy) and then
            // onLoadCompleted.
            for (DynamicBaseAdapter.AdapterListener<T> listener : new ArrayList<>(listeners)) {
                listener.onItemsLoaded(0, items.size(), new ArrayList<T>(items));
                listener.onLoadCompleted();
            }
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
            // Ids are positions, so they change when items are set or removed.
            return position;
        }

        public int indexOf(T item) {
            return items.indexOf(item);
        }

        public void remove(T item) {
            // Only the first equal item is removed, and the rows refresh only if one was found.
            if (items.remove(item))
                notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because that platform row is a CheckedTextView, which also draws the
            // row's checked state.
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
            view.setText(String.valueOf(getItem(position)));
            return view;
        }
    }
}
