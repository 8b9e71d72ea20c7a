package unnamed;

import android.content.Context;

import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The search domains offered in the search bar's spinner; each shows its label.
 */
public class SearchTypeAdapter<T> extends ArrayAdapter<T> {
    public SearchTypeAdapter(Context context, List<T> types) {
        super(context, android.R.layout.simple_spinner_item, types);
    }
}
