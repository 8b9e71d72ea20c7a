/*
 * Holds one numbering layout row: its id and the printed number of its first page.
 * DbPage.getNumber loads it by id and adds the start number to the page's distance from the
 * layout's first page.
 */
package org.valrito.sqlite.dom;

import org.valrito.nbk.domain.PageLayout;

/**
 * One row of the PageLayout table: a run of pages numbered from startPageNumber.
 */
public class DbPageLayout implements PageLayout {

    private long pageLayoutId;

    private int startPageNumber;

    public DbPageLayout() {
    }

    public DbPageLayout(long pageLayoutId, int startPageNumber) {
        this.pageLayoutId = pageLayoutId;
        this.startPageNumber = startPageNumber;
    }

    long getPageLayoutId() {
        return pageLayoutId;
    }

    void setPageLayoutId(long pageLayoutId) {
        this.pageLayoutId = pageLayoutId;
    }

    @Override
    public int getStartPageNumber() {
        return startPageNumber;
    }

    void setStartPageNumber(int startPageNumber) {
        this.startPageNumber = startPageNumber;
    }
}
