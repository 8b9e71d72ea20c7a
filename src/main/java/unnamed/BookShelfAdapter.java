/*
 * Shows the library's series as shelf covers. The constructor calls the base class's reset(), and
 * load supplies the rows for a given order from SQLiteLibraryService. getView binds each row into
 * a DocumentShelfItemView and reuses convertView when the list hands one back.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.view.DocumentShelfItemView;
import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

/**
 * The library's books as shelf covers (DocumentShelfItemView), from the older library service.
 */
public class BookShelfAdapter extends SortableBookAdapter<Book, SortOrder> {

    private final Activity activity;

    public BookShelfAdapter(Activity activity) {
        this.activity = activity;
        reset();
    }

    @Override
    protected List<Book> load(SortOrder order) {
        // A null order falls back to SortOrder.TITLE, so the service is never asked with null.
        return SQLiteLibraryService.getInstance().getSeriesInfos(order != null ? order : SortOrder.TITLE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view came from document_shelf_item. Inflating with
        // parent but attach false applies the parent's layout params without adding the view to
        // the parent here.
        DocumentShelfItemView view = (DocumentShelfItemView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.document_shelf_item, parent, false));
        view.bind(getItem(position), null);
        return view;
    }
}
