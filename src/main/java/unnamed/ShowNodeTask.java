package unnamed;

import org.valrito.nbk.domain.TocNode;
import org.valrito.noorreader.library.ui.view.TreeListView;

/** Shows a node's page and selects it, on the thread it is posted to. */
public final class ShowNodeTask implements Runnable {
    public final TreeListView treeView;
    public final TocNode node;

    public ShowNodeTask(TreeListView treeView, TocNode node) {
        this.treeView = treeView;
        this.node = node;
    }

    @Override
    public void run() {
        treeView.showNode(node);
        treeView.selectNode(node);
    }
}
