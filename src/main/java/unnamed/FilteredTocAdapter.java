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
     * Keeps the nodes whose titles hold the query (quoted: the exact words), at once; an empty
     * query keeps the last matches. The older contents screen filters this way.
     */
    public void filter(String constraint) {
        String q = BidiClassifier.normalize(constraint);
        exactMatch = q.length() > 1 && q.startsWith("\"") && q.endsWith("\"");
        if (exactMatch)
            q = q.substring(1, q.length() - 1);
        if (!StringChecks.isEmpty(q)) {
            query = q;
            ArrayList<Integer> matches = new ArrayList<>();
            for (int i = 0; i < nodes.size(); i++) {
                if (BidiClassifier.indexOf(nodes.get(i).getTitle(), q, exactMatch) >= 0)
                    matches.add(i);
            }
            matchPositions = matches;
        }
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
