/*
 * Feeds an expandable list with books grouped by the SeriesGroup stored in AppSettings. Each group
 * header is a plain text row, and each book is a list row or a shelf cover depending on the flag
 * given at construction. refresh() rebuilds the parallel groups and titles lists from the library
 * service and notifies the list, and the views read those lists by position. Every book view
 * carries its Book under the R.id.book tag and the shared listeners, so a listener set after views
 * are built reaches them only as they are rebound.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.view.DocumentListItemView;
import org.valrito.noorreader.view.DocumentShelfItemView;
import org.valrito.sqlite.libraryservice.LibTag;
import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

/**
 * The library's books in groups (by main author or by tag, as AppSettings keeps it), each book a
 * list row or a shelf cover; touches of a book go to the listeners given, with the book as the
 * view's tag (R.id.book).
 */
public class GroupedBookAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final boolean list;
    /**
     * Parallel to titles: index i of each list is the same group. refresh() fills both together
     * and skips empty groups, so every stored group has at least one book.
     */
    private final List<List<Book>> groups = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public GroupedBookAdapter(Activity activity, boolean list) {
        this.activity = activity;
        this.list = list;
        // Loading at construction gives the adapter data before it is attached; the settings and
        // library service are read on the calling thread.
        refresh();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /** Loads the groups again. */
    public void refresh() {
        SeriesGroup group = AppSettings.getInstance().getSeriesGroup();
        groups.clear();
        titles.clear();
        for (List<Book> books : SQLiteLibraryService.getInstance().GroupSeriesInfo(group)) {
            // Empty groups are dropped so that getChild and the title lookup on books.get(0) never
            // meet an empty list.
            if (books.isEmpty())
                continue;
            groups.add(books);
            titles.add(titleOf(group, books.get(0)));
        }
        notifyDataSetChanged();
    }

    /** The group's main author, or the tag of its first book. */
    private static String titleOf(SeriesGroup group, Book first) {
        if (group == SeriesGroup.AUTHOR)
            return first.getMainCreator() != null ? first.getMainCreator().getName() : "";
        // For tag grouping the title is the first tag of the group's first book. A null or empty
        // tag list gives an empty title, as a missing main author does.
        List<LibTag> tags = SQLiteLibraryService.getInstance().getDocumentTags(BookIdUtil.getBookId(first, 1));
        return tags != null && !tags.isEmpty() ? tags.get(0).getTagName() : "";
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Book getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so ids shift whenever refresh() reorders or
        // drops groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The built-in expandable item layout has a TextView as its root, which the cast below
        // relies on.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) convertView).setText(titles.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Book book = getChild(groupPosition, childPosition);
        // A recycled convertView is cast to the view type of this adapter's mode. Because list is
        // fixed at construction, child views made by this adapter are always of that one type.
        if (list) {
            DocumentListItemView view = (DocumentListItemView) (convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.document_list_item, parent, false));
            view.bind(book, null);
            convertView = view;
        } else {
            DocumentShelfItemView view = (DocumentShelfItemView) (convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.document_shelf_item, parent, false));
            view.bind(book, null);
            convertView = view;
        }
        // The tag and listeners are set on every bind, recycled or new, so a reused view never
        // keeps the previous book.
        convertView.setTag(R.id.book, book);
        convertView.setOnClickListener(clickListener);
        convertView.setOnLongClickListener(longClickListener);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
