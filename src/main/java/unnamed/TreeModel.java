package unnamed;

import java.util.HashSet;
import java.util.Set;

import org.valrito.nbk.domain.TocNode;

/** A loaded table of contents: the adapter its parents come from, its root and the nodes opened. */
public final class TreeModel {
    public TocAdapter source;
    public TocNode root;
    public Set<TocNode> expandedState = new HashSet<>();

    public TreeModel(TocAdapter source) {
        this.source = source;
    }

    public TreeModel(TocAdapter source, TocNode root) {
        this(source);
        this.root = root;
    }
}
