/*
 * Builds a lazily expanded table-of-contents tree over a flat array of outline items for a
 * document in a series. SeriesOutline prepends synthetic entries for the series title and, with
 * more than one serial, the serial number, at shallower levels than the document's own entries.
 * Each OutlineNode is an index into that shared array plus a parent. children() finds a node's
 * children by scanning forward for items one level deeper and caches them, and toList flattens a
 * subtree into a FlatNodeList.
 */
package unnamed;

import android.net.Uri;

import com.artifex.mupdfdemo.OutlineItem;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.TocNode;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.domain.metadata.DocumentInfo;

/**
 * Holds the shared root outline item and the series outline tree.
 */
public final class OutlineTree {

    /**
     * Shared sentinel returned by currentItem for index -1, with level -1 (the first constructor
     * argument), title root and page 0; being static, one instance serves every SeriesOutline.
     */
    public static OutlineItem rootItem = new OutlineItem(-1, "root", 0);

    /**
     * Converts a flat outline item array into a hierarchical outline tree. It also takes into account serial numbers as
     * fake levels of series outline.
     */
    public static final class SeriesOutline {

        public DocumentInfo document;
        public OutlineItem serialItem;
        public OutlineItem titleItem;
        public OutlineItem[] items;

        /**
         * Initializes an instance of {@link SeriesOutline} class.
         *
         * @param document The document object
         * @param items    The items in the document outline
         */
        public SeriesOutline(DocumentInfo document, OutlineItem[] items) {
            this.document = document;
            // With several serials the array becomes [title at level -2, serial number at level
            // -1, document items], otherwise [title at level -1, document items]. A null items
            // array yields only the synthetic entries.
            if (document.getSeriesInfo().getSerialCount() > 1) {
                serialItem = new OutlineItem(-1, String.valueOf(document.getSerialNo()), 0);
                titleItem = new OutlineItem(-2, document.getSeriesInfo().getTitle(TitleType.SHORT), 0);
                this.items = new OutlineItem[(items != null ? items.length : 0) + 2];
                if (items != null) {
                    // Document items keep their order, shifted past the synthetic entries by two
                    // here and by one in the single-serial branch.
                    System.arraycopy(items, 0, this.items, 2, items.length);
                }
                this.items[0] = titleItem;
                this.items[1] = serialItem;
            } else {
                titleItem = new OutlineItem(-1, document.getSeriesInfo().getTitle(TitleType.SHORT), 0);
                this.items = new OutlineItem[(items != null ? items.length : 0) + 1];
                if (items != null) {
                    System.arraycopy(items, 0, this.items, 1, items.length);
                }
                this.items[0] = titleItem;
            }
        }

        /**
         * A node identified only by its position in the enclosing SeriesOutline's items array, so
         * all nodes of one outline share the same items and document.
         */
        public final class OutlineNode implements TocNode {

            /**
             * Null until children() first runs, then the cached direct children; it is never
             * rebuilt, so later changes to items are not seen.
             */
            public ArrayList<TocNode> childList;
            /**
             * Position in items, or -1 for the shared rootItem.
             */
            public int index;
            /**
             * Null for a top node, which makes both sibling lookups return null.
             */
            public TocNode parent;

            public OutlineNode(int index, TocNode parent) {
                this.index = index;
                this.parent = parent;
            }

            @Override
            public final String getTitle() {
                return currentItem().title;
            }

            @Override
            public final String getReference() {
                // No scheme is set. The URI carries authority book, the path segments series id
                // and text, and the queries doc_format (the lowercase PBK name), doc_id and a
                // one-based page_no, so page 0 gives page_no 1.
                Uri.Builder builder = new Uri.Builder();
                builder = builder.authority("book")
                        .appendPath(document.getSeriesInfo().getId())
                        .appendPath("text")
                        .appendQueryParameter("doc_format", DocFormat.PBK.name().toLowerCase())
                        .appendQueryParameter("doc_id", document.getId())
                        .appendQueryParameter("page_no", String.valueOf(currentItem().page + 1));
                return builder.build().toString();
            }

            @Override
            public final int getLevelNo() {
                // Shifts levels by one, so rootItem and a single-serial title at -1 report 0, and
                // an item at level 0 reports 1.
                return currentItem().level + 1;
            }

            /**
             * Returns the child {@code TocNode} at index {@code childIndex}.
             */
            @Override
            public final TocNode getChildAt(int childIndex) {
                return children().get(childIndex);
            }

            /**
             * Returns the number of children {@code TocNode}s receiver contains.
             */
            @Override
            public final int childCount() {
                return children().size();
            }

            /**
             * Returns the parent {@code TocNode} of the receiver.
             */
            @Override
            public final TocNode getParent() {
                return parent;
            }

            /**
             * Returns the sibling that follows the receiver, or null if there is none.
             */
            @Override
            public final TocNode getNextSibling() {
                if (parent == null) {
                    return null;
                }

                // Siblings come from the parent's cached child list, matched by indexOf, which
                // finds this instance when the parent's children() created it; the last sibling
                // gets null.
                List<TocNode> siblings = parent.children();
                int idx = siblings.indexOf(this);
                if (idx < (siblings.size() - 1)) {
                    return siblings.get(idx + 1);
                } else {
                    return null;
                }
            }

            @Override
            public final TocNode getPrevSibling() {
                if (parent == null) {
                    return null;
                }

                List<TocNode> siblings = parent.children();
                int idx = siblings.indexOf(this);
                // The first sibling gets null.
                if (idx > 0) {
                    return siblings.get(idx - 1);
                } else {
                    return null;
                }
            }

            /**
             * Returns whether the receiver is a leaf.
             */
            @Override
            public final boolean isLeaf() {
                return childCount() == 0;
            }

            @Override
            public final int indexOf(TocNode child) {
                return children().indexOf(child);
            }

            @Override
            public final int isAncestorOf(TocNode node) {

                // A direct child yields 1; otherwise each child is asked in turn and its first
                // non-negative answer is returned, so across OutlineNodes any descendant yields 1
                // and anything else -1. A miss builds every child list in the subtree.
                if (indexOf(node) >= 0) {
                    return 1;
                }

                for (TocNode child : children()) {
                    int index = child.isAncestorOf(node);
                    if (index >= 0) {
                        return index;
                    }
                }

                return -1;
            }

            /**
             * Returns the direct children of the receiver, built lazily from the items that follow it in the flat
             * outline.
             */
            @Override
            public final List<TocNode> children() {

                if (childList == null) {
                    // Scanning starts just after this node. Example with levels [-1, 0, 1, 0, -1]
                    // and this node at index 0: index 1 is added, index 2 is skipped as a
                    // grandchild, index 3 is added, and index 4 ends the scan.
                    int idx = index + 1;
                    childList = new ArrayList<TocNode>();
                    while (items != null && items.length != 0 && idx < items.length) {
                        if (items[idx].level == currentItem().level + 1) {
                            childList.add(new OutlineNode(idx, this));
                        } else if (items[idx].level <= currentItem().level) {
                            break;
                        }
                        idx++;
                    }
                }
                return childList;
            }

            public final OutlineItem currentItem() {
                // Index -1 maps to the static rootItem instead of an array slot; any other index
                // must lie within items.
                if (index == -1) {
                    return rootItem;
                }
                return items[index];
            }

            @Override
            public final List<TocNode> toList(boolean allExpanded) {
                // sub-lists of the non-leaf children, followed by this node's own children
                ArrayList<List<TocNode>> deepLists = new ArrayList<List<TocNode>>();

                // running end offsets of the sub-lists
                ArrayList<Integer> offsets = new ArrayList<Integer>();

                // extract sub-children lists
                int currentOffset = 0;
                // Example: children A (with A1, A2), B (leaf) and C (with C1) give sub-lists [A1,
                // A2], [C1], [A, B, C], offsets [2, 3] and total 6, so the flat order is A1, A2,
                // C1, A, B, C.
                int i = 0;

                for (TocNode node : this.children()) {
                    if (!node.isLeaf()) {

                        // Recursion flattens each non-leaf child's subtree; the child node itself
                        // appears only in this node's final sub-list.
                        List<TocNode> childList = node.toList(allExpanded);
                        deepLists.add(childList);
                        currentOffset += childList.size();
                        // i always equals offsets.size() here, since both grow together, so each
                        // offset is appended in order.
                        if (i < offsets.size()) {
                            offsets.add(i, currentOffset);
                        } else {
                            offsets.add(currentOffset);
                        }
                        i++;
                    }
                }

                // The final sub-list has no offset entry; FlatNodeList.get reaches it for
                // positions at or past the last offset.
                deepLists.add(this.children());
                int total = currentOffset + this.childCount();
                return new FlatNodeList(offsets, deepLists, total);
            }


        }
    }

}
