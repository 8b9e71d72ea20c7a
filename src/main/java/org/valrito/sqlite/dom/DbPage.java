package org.valrito.sqlite.dom;

import unnamed.Page;
import unnamed.Section;

/**
 * One row of the Page table: a printed page, its place in the document (PageIndex) and its
 * numbering layout.
 */
public class DbPage implements Page {

    private long pageId;

    private int pageIndex;

    private long pageLayoutId;

    public DbPage() {
    }

    public DbPage(long pageId, int pageIndex, long pageLayoutId) {
        this.pageId = pageId;
        this.pageIndex = pageIndex;
        this.pageLayoutId = pageLayoutId;
    }

    public long getPageId() {
        return pageId;
    }

    void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    long getPageLayoutId() {
        return pageLayoutId;
    }

    void setPageLayoutId(long pageLayoutId) {
        this.pageLayoutId = pageLayoutId;
    }

    /**
     * The page's number as the book prints it: its layout's start number, counted on from the
     * layout's first page. A page whose layout row is missing gives its index.
     */
    @Override
    public String getNumber() {
        DbPageLayout layout = DbDocument.getSession().getDbPageLayoutDao().load(pageLayoutId);
        if (layout == null)
            return String.valueOf(pageIndex);
        DbPage first = DbDocument.getSession().getDbPageDao().queryBuilder()
                .where(DbPageDao.Properties.PageLayoutId.eq(pageLayoutId))
                .orderAsc(DbPageDao.Properties.PageIndex).limit(1).unique();
        return String.valueOf(layout.getStartPageNumber() + pageIndex - first.getPageIndex());
    }

    /** The section of the page's first doc item, or null for a page that holds none. */
    @Override
    public Section getTopmostSection() {
        DbPageDocItem first = DbDocument.getSession().getDbPageDocItemDao().queryBuilder()
                .where(DbPageDocItemDao.Properties.PageId.eq(pageId))
                .orderAsc(DbPageDocItemDao.Properties.DocItemId).limit(1).unique();
        if (first == null)
            return null;
        DbDocItem item = DbDocument.getSession().getDbDocItemDao().load(first.getDocItemId());
        return item == null ? null : item.getParentSection();
    }
}
