/*
 * Matches the stored search history of the current search type against the typed text and shows
 * the matching queries in plain list rows, which a Highlighter may style. getFilter hands out a
 * SuggestionFilter. Its performFiltering finds the matches on Filter's worker thread, then
 * publishResults, on the UI thread, tells the highlighter the new text, replaces items and asks
 * the list to redraw.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.search.SearchType;

/**
 * Search bar suggestions: the earlier queries of the search type that contain the typed text.
 */
public class SuggestionAdapter extends BaseAdapter implements Filterable {
    /** Told of each new filter text; may give a styled form of a suggestion (null keeps it plain). */
    public interface Highlighter {
        void onFilter(CharSequence newFilter);

        CharSequence highlight(CharSequence title);
    }

    public final Context context;
    /**
     * While this is null, every filter pass finds nothing.
     */
    public SearchType searchType;
    public Highlighter highlighter;
    public List<String> items = new ArrayList<>();

    public SuggestionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view and relies on it being the TextView of simple_list_item_1.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        CharSequence text = getItem(position);
        // With no highlighter, or a null result from it, the plain query is shown.
        CharSequence styled = highlighter != null ? highlighter.highlight(text) : null;
        view.setText(styled != null ? styled : text);
        view.setTypeface(Font.REGULAR.getTypeface());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new SuggestionFilter(this);
    }

    public static final class SuggestionFilter extends Filter {
        public final SuggestionAdapter adapter;

        public SuggestionFilter(SuggestionAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The text is trimmed, and the match is case-sensitive. An empty text matches every
            // non-null query, because contains("") is true. For example, " ab " becomes "ab",
            // which matches "tabs".
            String text = constraint == null ? "" : constraint.toString().trim();
            List<String> found = new ArrayList<>();
            if (adapter.searchType != null) {
                for (SearchEntry entry : Configuration.getInstance().getSearchHistory(adapter.searchType)) {
                    // Entries with a null query are skipped, and repeated queries stay as often as
                    // the history holds them.
                    if (entry.getQuery() != null && entry.getQuery().contains(text)) {
                        found.add(entry.getQuery());
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (adapter.highlighter != null) {
                // This runs before the items change, so the highlight calls made during the redraw
                // already use the new text.
                adapter.highlighter.onFilter(constraint);
            }
            // The adapter gets the new list in place of the old one; the old list is not changed.
            adapter.items = (List<String>) results.values;
            adapter.notifyDataSetChanged();
        }
    }
}
