/*
 * Shows a book's table of contents in two modes that a ViewSwitcher flips between: a tree and a
 * flat filtered list. onCreateView wraps the layout in a LoadingMaster and, if loadTask was set
 * beforehand, runs it with loadCallback. The callback fills the tree and creates tocAdapter from
 * the loaded pair. filter matches on a background AsyncTask and shows the list, and resetFilter
 * cancels it and shows the tree again. Calls to filter are ignored until loading has produced
 * tocAdapter.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import java.util.List;

import org.valrito.nbk.domain.TocNode;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.library.ui.view.TreeListView;
import org.valrito.noorreader.view.LoadingMaster;

public class TocFragment extends androidx.fragment.app.Fragment {

    public TreeListView tocView;
    public LoadingMaster loadingView;
    public FilteredTocAdapter tocAdapter;
    public TocNode selectedNode;
    public BackgroundTask loadTask;
    public ViewSwitcher switcher;
    public TocFilterTask filterTask;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(org.valrito.noorreader.R.layout.index_fragment_layout,
                container, false);

        switcher = rootView.findViewById(org.valrito.noorreader.R.id.switcher);
        tocView = rootView.findViewById(org.valrito.noorreader.R.id.toc_list);

        loadingView = new LoadingMaster(getActivity());
        loadingView.setContentView(rootView);
        switcher = loadingView.findViewById(org.valrito.noorreader.R.id.switcher);
        tocView = loadingView.findViewById(org.valrito.noorreader.R.id.toc_list);
        // The address bar gets the regular font, right-to-left direction and a grey background;
        // the first and last items share one selector.
        tocView.setAddressBarTypeface(Font.REGULAR
                .getTypeface());
        tocView.setDirection(Direction.RTL);
        TreeListView treeView = tocView;
        treeView.addressBar.setBackgroundResource(org.valrito.noorreader.R.color.grey_300);
        treeView.addressBar
                .setItemBackground(org.valrito.noorreader.R.drawable.addressbar_middle_rtl_selector);
        treeView.addressBar
                .setItemBackgroundFirst(org.valrito.noorreader.R.drawable.addressbar_first_rtl_selector);
        treeView.addressBar
                .setItemBackgroundLast(org.valrito.noorreader.R.drawable.addressbar_first_rtl_selector);

        // Text size and bar height come from dimension resources, already converted to pixels.
        tocView.setAddressBarItemTextSize(getResources().getDimensionPixelSize(
                org.valrito.noorreader.R.dimen.text_size_normal));
        tocView.setAddressBarHeight(getResources().getDimensionPixelSize(
                org.valrito.noorreader.R.dimen.app_bar_height));

        // Loading only starts here, so loadTask and selectedNode must be set before the view is
        // created. The callback is attached just before execute so the results reach this
        // fragment's views.
        if (loadTask != null) {
            loadingView.showLoading(false);
            loadTask.callback = loadCallback;
            loadTask.execute();
        }

        // Returns the LoadingMaster wrapper, which now holds rootView as its content.
        return loadingView;
    }

    /**
     * A cancelled AsyncTask never reaches onPostExecute, so showContent here replaces the reveal
     * that step would have done; child 0 is the tree.
     */
    public final void resetFilter() {
        if (filterTask != null) {
            filterTask.cancel(true);
        }

        loadingView.showContent();
        switcher.setDisplayedChild(0);
    }

    /**
     * Each call cancels the previous task, so only the newest constraint's run reaches
     * onPostExecute. Child 1 is the filtered list.
     */
    public final void filter(String constraint) {
        if (tocAdapter != null) {
            if (filterTask != null) {
                filterTask.cancel(true);
            }

            filterTask = new TocFilterTask();

            filterTask.execute(constraint);
            switcher.setDisplayedChild(1);
        }
    }

    public final class TocFilterTask extends AsyncTask<String, Void, Boolean> {
        @Override
        public final Boolean doInBackground(String... params) {
            boolean result;
            // match runs off the UI thread, and the adapter is notified of the new matches only
            // later, in onPostExecute on the UI thread.
            FilteredTocAdapter adapter = tocAdapter;
            if (adapter != null) {
                adapter.match(params[0]);
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            loadingView.showLoading(false);
        }

        @Override
        public final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // result is ignored; tocAdapter is refreshed unconditionally, and it is non-null
            // because filter only starts tasks once it exists.
            tocAdapter.notifyDataSetChanged();
            loadingView.showContent();
        }
    }

    public ResultCallback loadCallback = new ResultCallback() {

        @Override
        public final void onResult(Object result) {
            // The loading indicator is hidden even when result is null; in that case the tree and
            // filtered list stay unfilled and filter stays inert.
            loadingView.showContent();
            if (result != null) {
                // The result must be a Pair: first is the root node, shown in the tree together
                // with selectedNode, and second is the flat node list used for filtering.
                Pair<TocNode, List<TocNode>> pair = (Pair<TocNode, List<TocNode>>) result;
                tocView.showTree(pair.first, selectedNode);
                tocAdapter = new FilteredTocAdapter(getActivity(),
                        pair.second);
                ListView filteredList = loadingView
                        .findViewById(org.valrito.noorreader.R.id.filtered_toc_list);
                filteredList.setAdapter(tocAdapter);
                filteredList.setOnItemClickListener(new FilteredTocClickListener(TocFragment.this));
            }
        }
    };
}
