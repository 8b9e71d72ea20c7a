package org.valrito.sqlite.dom;

import unnamed.Range;

/**
 * An entry of a document's table of contents, as the document database keeps it: a titled place
 * in the text under a parent entry. (The name unnamed.TocEntry is taken by the book-info screens'
 * own TOC row, a different class.)
 */
public interface TocEntry {

    String getTitle();

    /** The entry above this one, or null at the root. */
    TocEntry getParent();

    int getLevelNo();

    /** Where in the text the entry points. */
    Range getReference();

    long childCount();

    TocEntry getChildAt(int index);

    /** Steps from other up to this entry; 0 for the entry itself, -1 when it is no descendant. */
    int isAncestorOf(TocEntry other);

    boolean isLeaf();
}
