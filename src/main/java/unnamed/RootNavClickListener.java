/*
 * Makes the path bar's root button jump to the tree's root node when the bar reports to a
 * TreeListView with a loaded model; otherwise the click does nothing.
 */
package unnamed;

import android.view.View;

import org.valrito.noorreader.library.ui.view.TreeListView;

/** The path bar's root button: shows the top of the tree. */
public final class RootNavClickListener implements View.OnClickListener {
    public final BreadcrumbLayout layout;

    public RootNavClickListener(BreadcrumbLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.treePathListener instanceof TreeListView) {
            TreeListView tree = (TreeListView) layout.treePathListener;
            if (tree.treeModel != null)
                tree.showNode(tree.treeModel.root);
        }
    }
}
