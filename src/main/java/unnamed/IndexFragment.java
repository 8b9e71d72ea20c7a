/*
 * Shows a document's contents behind a ViewSwitcher: child 0 is a TreeListView opened at the
 * requested item, and child 1 is a flat ListView filtered by the search text. The fragment
 * registers itself as the host's search listener when attached, and filter and clearSearch then
 * switch between the two views. The flat list is built once from the tree's root when the view is
 * created.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.valrito.nbk.domain.TocNode;
import org.valrito.noorreader.R;
import org.valrito.noorreader.activity.IndexPageMarkActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.library.ui.view.TreeListView;

/**
 * The contents tab of the older index screen (IndexPageMarkActivity): the contents of the document
 * named by the "doc_id" argument as a tree, opened at the "item_id" item, and while the screen's
 * search has text, the contents whose titles hold it. A picked content opens the reader there.
 */
public class IndexFragment extends Fragment implements IndexPageMarkActivity.SearchListener {

    private ViewSwitcher switcher;
    private FilteredTocAdapter tocAdapter;

    @Override
    public void onAttach(Context context) {
        // The cast fails for any other host, so this fragment can only live in an
        // IndexPageMarkActivity.
        super.onAttach(context);
        ((IndexPageMarkActivity) context).setSearchListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.index_fragment_layout, container, false);
        switcher = view.findViewById(R.id.switcher);
        TreeListView tocList = view.findViewById(R.id.toc_list);
        tocList.setAddressBarTypeface(Font.REGULAR.getTypeface());
        tocList.setDirection(Direction.RTL);
        // Both doc_id and item_id come from the arguments, which must be set before the view is
        // created.
        tocList.openItem(getArguments().getString("doc_id"), getArguments().getString("item_id"));

        TocNode root = tocList.getRoot();
        // A tree with no root gives an empty flat list, so a search then shows nothing instead of
        // failing.
        tocAdapter = new FilteredTocAdapter(getActivity(), root != null ? root.toList(false) : new ArrayList<TocNode>());
        ListView filteredList = view.findViewById(R.id.filtered_toc_list);
        filteredList.setAdapter(tocAdapter);
        filteredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Uri reference = Uri.parse(tocAdapter.getItem(position).getReference());
                // The reader follows the configured page view type: continuous opens the scrolling
                // reader, and any other type opens the paged one. doc_id and item_no are read from
                // the query of the content's reference URI.
                Intent intent = new Intent(getActivity(), Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS ? ScrollViewActivity.class : PageViewActivity.class);
                intent.putExtra("doc_id", reference.getQueryParameter("doc_id"));
                intent.putExtra("item_no", reference.getQueryParameter("item_no"));
                // CLEAR_TOP returns to a reader already in the task, closing the screens above it,
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        return view;
    }

    /** Text shows the contents holding it; no text shows the tree. */
    @Override
    public void filter(String searchKey) {
        if (StringChecks.isEmpty(searchKey)) {
            clearSearch();
        } else {
            tocAdapter.filter(searchKey);
            switcher.setDisplayedChild(1);
        }
    }

    @Override
    public void clearSearch() {
        switcher.setDisplayedChild(0);
    }
}
