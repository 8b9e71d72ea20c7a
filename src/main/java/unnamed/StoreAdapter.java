package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.view.StoreView;

/**
 * The rows of a StoreView: the store's books its search has loaded so far, page after page, each
 * shown by its title and author with the search's words highlighted.
 */
public final class StoreAdapter extends BaseAdapter {
    private final StoreView view;
    private final Context context;
    private final List<BookSeries> items = new ArrayList<>();

    /**
     * items: the books to start with, null for none.
     */
    public StoreAdapter(StoreView view, Context context, List<BookSeries> items) {
        this.view = view;
        this.context = context;
        if (items != null)
            this.items.addAll(items);
    }

    /** Adds a loaded page after the books already listed; a null page adds nothing. */
    public void addItems(List<BookSeries> page) {
        if (page != null) {
            items.addAll(page);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BookSeries getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        BookSeries item = getItem(position);
        TextTransformer pattern = StoreView.getSearchSuggestions(view);
        OwnerInfo author = item.getAuthor();
        setText((TextView) row.findViewById(android.R.id.text1), item.getTitle(), pattern);
        setText((TextView) row.findViewById(android.R.id.text2), author != null ? author.getTitle() : null, pattern);
        return row;
    }

    private static void setText(TextView textView, String text, TextTransformer pattern) {
        textView.setText(text == null ? "" : pattern.highlight(text));
    }
}
