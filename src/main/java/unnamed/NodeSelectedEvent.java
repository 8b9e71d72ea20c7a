package unnamed;

import org.valrito.nbk.domain.TocNode;

/** Posted on the event bus when a table-of-contents node is opened to show its children. */
public final class NodeSelectedEvent {
    public final TocNode node;

    public NodeSelectedEvent(TocNode node) {
        this.node = node;
    }
}
