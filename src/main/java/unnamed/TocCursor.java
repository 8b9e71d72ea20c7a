package unnamed;

import org.valrito.nbk.domain.TocNode;

/** Where the tree view's front page stands: its node, that node's level, and parent lookups. */
public final class TocCursor {
    public final TocAdapter adapter;
    public final TocNode currentNode;
    public final int depth;

    public TocCursor(TocAdapter adapter) {
        this.adapter = adapter;
        this.currentNode = adapter.rootNode;
        this.depth = currentNode == null ? 0 : currentNode.getLevelNo();
    }

    public TocNode getParent(TocNode node) {
        return adapter.getParent(node);
    }
}
