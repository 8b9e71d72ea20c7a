package org.valrito.sqlite.dom;

/**
 * One row of the PageDocItem table: a doc item that a page holds.
 */
public class DbPageDocItem {

    private long pageId;

    private long docItemId;

    public DbPageDocItem() {
    }

    public DbPageDocItem(long pageId, long docItemId) {
        this.pageId = pageId;
        this.docItemId = docItemId;
    }

    long getPageId() {
        return pageId;
    }

    void setPageId(long pageId) {
        this.pageId = pageId;
    }

    long getDocItemId() {
        return docItemId;
    }

    void setDocItemId(long docItemId) {
        this.docItemId = docItemId;
    }
}
