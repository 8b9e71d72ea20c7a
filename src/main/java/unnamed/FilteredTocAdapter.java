package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.TocNode;

/**
 * The flat list of all contents nodes, filtered: rows are the nodes at matchPositions, which the
 * filter task fills for query (exactMatch when the query was quoted).
 */
public final class FilteredTocAdapter extends BaseAdapter {
    public final Context context;
    public final List<TocNode> nodes;
    public String query;
    public boolean exactMatch;
    public ArrayList<Integer> matchPositions = new ArrayList<>();

    public FilteredTocAdapter(Context context, List<TocNode> nodes) {
        this.context = context;
        this.nodes = nodes;
    }

    /**
     * Keeps the nodes whose titles hold the query (quoted: the exact words). The contents pane's
     * filter task runs it off the main thread and then shows the rows.
     */
    public void match(String constraint) {
        String query = BidiClassifier.normalize(constraint);
        // a quoted query sets the exact flag and loses its quotes
        exactMatch = query.startsWith("\"") && query.endsWith("\"");
        // The quotes are stripped one at a time, so "abc (one leading quote) becomes abc
        // but leaves exactMatch false. "abc" becomes abc with exactMatch true.
        if (query.startsWith("\"")) {
            query = query.substring(1);
        }
        if (query.endsWith("\"")) {
            query = query.substring(0, query.length() - 1);
        }
        // An empty query, for example "", keeps the query and matches from the previous
        // filter.
        if (!StringChecks.isEmpty(query)) {
            this.query = query;
            ArrayList<Integer> matches = new ArrayList<>();
            int count = nodes.size();
            // matchPositions holds indexes into nodes, in node order.
            for (int i = 0; i < count; i++) {
                if (BidiClassifier.indexOf(nodes.get(i).getTitle(), query, exactMatch) >= 0) {
                    matches.add(i);
                }
            }
            matchPositions = matches;
        }
    }

    /**
     * Matches at once and shows the rows, as the older contents screen filters.
     */
    public void filter(String constraint) {
        match(constraint);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return matchPositions.size();
    }

    @Override
    public TocNode getItem(int position) {
        return nodes.get(matchPositions.get(position));
    }

    @Override
    public long getItemId(int position) {
        return matchPositions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView : (TextView) LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
