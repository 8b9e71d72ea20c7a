package unnamed;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.valrito.noorreader.R;

/**
 * Keeps the library screen in step with its books: the bottom bar counts the rows of the list,
 * and the library gives way to its empty view while the shelf holds no book.
 */
public class AdapterChangeObserver extends DataSetObserver {

    private final Activity activity;

    public AdapterChangeObserver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        AdapterView<?> list = activity.findViewById(R.id.book_List);
        AdapterView<?> shelf = activity.findViewById(R.id.book_shelf);
        TextView count = activity.findViewById(R.id.result_count);
        if (list != null && list.getAdapter() != null && count != null)
            count.setText(TextFormatter.format(Integer.toString(list.getAdapter().getCount()), TextFormatter.DEFAULT_STYLE));
        View library = activity.findViewById(R.id.main_layout);
        View empty = activity.findViewById(R.id.empty_library_view);
        if (shelf != null && shelf.getAdapter() != null && library != null && empty != null) {
            boolean noBook = shelf.getAdapter().getCount() == 0;
            library.setVisibility(noBook ? View.INVISIBLE : View.VISIBLE);
            empty.setVisibility(noBook ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
