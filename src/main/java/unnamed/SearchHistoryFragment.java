/*
 * Shows the saved search queries for one search type in a list. onActivityCreated loads them from
 * Configuration into the adapter, and every delete writes the list back at once. The search type
 * comes from the "SearchType" argument. Tapping a row hands the query to the listener's
 * controller, which submits it through its search view.
 */
package unnamed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.search.SearchType;

public class SearchHistoryFragment extends androidx.fragment.app.Fragment {
    /**
     * Replaced by a fresh adapter in onActivityCreated; that replacement is the one bound to the
     * list and notified after deletes.
     */
    public SearchHistoryAdapter adapter = new SearchHistoryAdapter();
    public ListView historyList;
    /**
     * The tap handler casts this to SearchControllerListener, so any other implementation throws
     * ClassCastException on tap.
     */
    public SearchHistoryListener listener;
    public SearchType searchType;

    /**
     * Declares no methods; the concrete SearchControllerListener is reached by a cast.
     */
    public interface SearchHistoryListener {}

    public final class SearchHistoryAdapter extends BaseAdapter {
        public List<SearchEntry> items;

        @Override
        public final int getCount() {
            // A null list, as before onActivityCreated fills it, shows as an empty history rather
            // than failing.
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses the recycled row when one is offered, so the delete listener below is rebound
            // on every call.
            if (convertView == null) {
                view = View.inflate(SearchHistoryFragment.this.getActivity(), R.layout.search_history_item_layout, null);
            } else {
                view = convertView;
            }
            TextView textView = view.findViewById(R.id.txt_title);
            View deleteButton = view.findViewById(R.id.txt_delete);
            if (LayoutUtils.checkRtlLayout()) {
                // Right-aligns the text in right-to-left layouts.
                textView.setGravity(Gravity.RIGHT);
            }
            // The listener captures this call's position and removes that entry from the shared
            // list. For example, deleting position 1 of [a, b, c] leaves [a, c], which is saved
            // for the current searchType and then redrawn.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    SearchHistoryAdapter.this.items.remove(position);
                    Configuration.getInstance().saveSearchHistory(SearchHistoryFragment.this.searchType, SearchHistoryAdapter.this.items);
                    SearchHistoryFragment.this.adapter.notifyDataSetChanged();
                }
            });
            textView.setText(this.items.get(position).getQuery());
            return view;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_history_fragment_layout, container, false);
        this.historyList = root.findViewById(R.id.search_history_list);
        this.historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the entry through the list's adapter, which is the adapter set in
                // onActivityCreated.
                String query = ((SearchEntry) SearchHistoryFragment.this.historyList.getAdapter().getItem(position)).getQuery();
                if (SearchHistoryFragment.this.listener != null) {
                    SearchControllerListener controllerListener = (SearchControllerListener) SearchHistoryFragment.this.listener;
                    if (controllerListener.controller.searchView != null) {
                        // Clears the flag before setQuery so that the controller handles this
                        // query change; passing true to setQuery also submits it.
                        controllerListener.controller.state.ignoreQueryChange = false;
                        controllerListener.controller.searchView.setQuery(query, true);
                        // Posting queues the runnable behind the events that the submission just
                        // raised.
                        controllerListener.controller.searchView.post(new SearchHistoryRunnable(controllerListener));
                    }
                }
            }
        });
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // historyList is assigned in onCreateView, so this must run after the view is created.
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        this.adapter = new SearchHistoryAdapter();
        // Falls back to BOOK_CONTENT when the fragment has no arguments.
        this.searchType = bundle != null ? (SearchType) bundle.getSerializable("SearchType") : SearchType.BOOK_CONTENT;
        SearchHistoryAdapter searchHistoryAdapter = this.adapter;
        // The adapter keeps the list that Configuration returns, and deletes change this list in
        // place before saving it.
        searchHistoryAdapter.items = Configuration.getInstance().getSearchHistory(this.searchType);
        searchHistoryAdapter.notifyDataSetChanged();
        this.historyList.setAdapter(this.adapter);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
