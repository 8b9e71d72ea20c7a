package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.TocNode;

/**
 * Contents tree over several roots (the volumes of a series): an untitled node whose children are
 * the roots. explicitRoots tells whether toList lists the roots themselves or only the nodes below.
 */
public final class TreeNode implements TocNode {
    public final List<TocNode> roots;
    public final boolean explicitRoots;

    public TreeNode(List<TocNode> roots, boolean explicitRoots) {
        this.roots = roots;
        this.explicitRoots = explicitRoots;
    }

    @Override
    public int childCount() {
        return roots.size();
    }

    @Override
    public List<TocNode> children() {
        return roots;
    }

    @Override
    public TocNode getChildAt(int childIndex) {
        return roots.get(childIndex);
    }

    /** The reference of the first root, or null without roots. */
    @Override
    public String getReference() {
        return roots.isEmpty() ? null : roots.get(0).getReference();
    }

    @Override
    public int getLevelNo() {
        return -1;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public TocNode getNextSibling() {
        return null;
    }

    @Override
    public TocNode getParent() {
        return null;
    }

    @Override
    public TocNode getPrevSibling() {
        return null;
    }

    @Override
    public int indexOf(TocNode tocNode) {
        return roots.indexOf(tocNode);
    }

    /** Steps from the node up to this tree: 0 for the tree, 1 for a root; -1 when not below. */
    @Override
    public int isAncestorOf(TocNode tocNode) {
        if (tocNode == this)
            return 0;
        for (TocNode root : roots) {
            int depth = root.isAncestorOf(tocNode);
            if (depth >= 0)
                return depth + 1;
        }
        return -1;
    }

    /** The tree holds volumes and is no entry itself, so it is no leaf even without any. */
    @Override
    public boolean isLeaf() {
        return false;
    }

    /** The nodes in reading order, the tree itself first when explicitStart. */
    @Override
    public List<TocNode> toList(boolean explicitStart) {
        List<TocNode> nodes = new ArrayList<>();
        if (explicitStart)
            nodes.add(this);
        for (TocNode root : roots)
            nodes.addAll(root.toList(explicitRoots));
        return nodes;
    }

    /** The flat list of the tree's nodes, as toList gives it, taken once. */
    public final class NodeList extends AbstractList<TocNode> {
        public final List<TocNode> nodes;

        public NodeList(boolean explicitStart) {
            nodes = toList(explicitStart);
        }

        @Override
        public TocNode get(int index) {
            return nodes.get(index);
        }

        @Override
        public int size() {
            return nodes.size();
        }
    }
}
