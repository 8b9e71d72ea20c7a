package unnamed;

import org.valrito.nbk.domain.TocNode;

/** A table-of-contents view that the path bar asks to show a node. */
public interface TocView {

    void showNode(TocNode node);
}
