/*
 * Lists the page marks of the series that the doc_id argument belongs to and keeps the list
 * current. The fragment is registered with the EventBus from onCreate to onDestroy, and each
 * PAGE_MARKS_CHANGE event reloads the marks from LibraryDataProvider. A tap opens the reader at
 * the mark's volume, section and page. A long press starts an action mode whose single delete item
 * asks LibraryDataProvider to remove the mark.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/**
 * The page marks of the series of doc_id: a tap opens the reader at the mark, a long press offers
 * to remove it.
 */
public class BookmarkFragment extends Fragment {
    /**
     * Taken from the fragment arguments; reloadComments maps it to its series id before reading
     * the marks.
     */
    public String docId;
    public ListView listView;
    public TextView emptyView;
    public ArrayAdapter<PageMark> adapter;
    /**
     * The open removal mode, or null. onDestroyActionMode clears it and startRemoveMode finishes
     * any open one first, so at most one is open.
     */
    public ActionMode actionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bookmark_fragment_layout, container, false);
        // The fragment must be created with an arguments bundle that carries doc_id.
        docId = getArguments().getString("doc_id");
        listView = v.findViewById(R.id.list);
        emptyView = v.findViewById(R.id.txt_empty);
        adapter = new ArrayAdapter<PageMark>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 from the mark's toString(), then both lines are
                // overwritten. text1 gets the page word and number, with digits passed through
                // BidiClassifier.localizeDigits, and text2 gets the mark's summary.
                View row = super.getView(position, convertView, parent);
                PageMark mark = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(BidiClassifier.localizeDigits(-1,
                        getString(R.string.page) + " " + mark.getPageNumber()));
                ((TextView) row.findViewById(android.R.id.text2)).setText(mark.getSummary());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(adapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startRemoveMode(adapter.getItem(position));
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        // Fills the list now; otherwise it would stay empty until the next change event.
        reloadComments();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An event that arrives before the first onCreateView finds adapter null, and
        // reloadComments ignores it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode, because reloadComments changes the adapter and the empty view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LibraryDataProvider.ResearchEvent event) {
        if (event == LibraryDataProvider.ResearchEvent.PAGE_MARKS_CHANGE)
            reloadComments();
    }

    /** Reads the marks again; nothing to do before the view exists. */
    public final void reloadComments() {
        if (adapter == null)
            return;
        adapter.clear();
        adapter.addAll(LibraryDataProvider.getInstance().getPageMarks(DocumentIds.getSeriesId(docId)));
        // The empty text is shown exactly when the series has no marks.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Whether a removal was being offered, which is now closed. */
    public final boolean finishActionMode() {
        if (actionMode == null)
            return false;
        actionMode.finish();
        return true;
    }

    /**
     * Opens the mark's own volume, which can differ from docId because the list holds the marks of
     * the whole series.
     */
    public final void open(PageMark mark) {
        Intent intent = new Intent(getActivity(), Configuration.getInstance().getPageViewType()
                == Configuration.PageViewType.CONTINUOUS ? ScrollViewActivity.class : PageViewActivity.class);
        intent.putExtra("doc_id", mark.getVolumeId());
        intent.putExtra("section_no", mark.getSectionNo());
        intent.putExtra("section_title", mark.getSectionTitle());
        intent.putExtra("page_no", mark.getPageNumber());
        // setFlags replaces any flags set before with CLEAR_TOP, so a reader already in the task
        // is reused.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public final void startRemoveMode(final PageMark mark) {
        // Closes any removal already offered, so only one mark is held at a time.
        finishActionMode();
        // The cast requires the hosting activity to be an AppCompatActivity.
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(Menu.NONE, R.id.action_delete, Menu.NONE, R.string.delete);
                mode.setTitle(BidiClassifier.localizeDigits(-1, getString(R.string.page) + " " + mark.getPageNumber()));
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns false because the menu built in onCreateActionMode never changes.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Any item click removes the mark, since delete is the only item added.
                LibraryDataProvider.getInstance().removePageMark(mark.getId(), true);
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing the field here covers every way the mode ends, so finishActionMode
                // returns false afterwards.
                actionMode = null;
            }
        });
    }
}
