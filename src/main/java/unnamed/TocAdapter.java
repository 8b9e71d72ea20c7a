/*
 * Lists one level of a contents tree for a list view: setRootNode picks the node whose children
 * become the rows, getCount and getItem read them from rootNode, and getView binds each child to a
 * recycled or newly inflated TocItemView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.valrito.nbk.domain.TocNode;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.view.TocItemView;

/**
 * Rows of one tree page: the children of rootNode. currentNode is the node the page was opened
 * for; a leaf opens its parent's page.
 */
public final class TocAdapter extends BaseAdapter {
    public final Context context;
    public TocNode rootNode;
    public TocNode currentNode;

    public TocAdapter(Context context) {
        this.context = context;
    }

    public void setRootNode(TocNode node) {
        currentNode = node;
        // A leaf has no rows of its own, so its parent's children are shown instead, with the leaf
        // among them; a leaf without a parent stays the root.
        rootNode = node.isLeaf() && node.getParent() != null ? node.getParent() : node;
        notifyDataSetChanged();
    }

    public TocNode getParent(TocNode node) {
        return node == null ? null : node.getParent();
    }

    @Override
    public int getCount() {
        // Zero rows until setRootNode has run, so getItem is never asked for a row before a root
        // exists.
        return rootNode == null ? 0 : rootNode.childCount();
    }

    @Override
    public TocNode getItem(int position) {
        return rootNode.getChildAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only rebound; a new one is inflated without attaching
        // it, as the list adds it itself.
        TocItemView view = convertView != null ? (TocItemView) convertView
                : (TocItemView) LayoutInflater.from(context).inflate(R.layout.toc_item_view, parent, false);
        view.setNode(getItem(position));
        return view;
    }
}
