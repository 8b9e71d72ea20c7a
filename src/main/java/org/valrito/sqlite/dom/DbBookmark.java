/*
 * Represents a bookmark row pointing at a page, with creation and access times stored as strings
 * from DateTime.getCurrentTime(). Besides plain accessors, it writes itself through the bookmark
 * DAO of the session returned by DbDocument.getSession(), so that session must exist before
 * addBookmark or either delete method runs.
 */
package org.valrito.sqlite.dom;

import org.valrito.util.DateTime;

public class DbBookmark {

    private long bookmarkId;
    private long pageId;
    private String creationTime;
    private String accessTime;

    public DbBookmark() {
    }

    public DbBookmark(long bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public DbBookmark(long bookmarkId, long pageId,
                      String creationTime, String accessTime) {
        this.bookmarkId = bookmarkId;
        this.pageId = pageId;
        this.creationTime = creationTime;
        this.accessTime = accessTime;
    }

    public long getBookmarkId() {
        return bookmarkId;
    }

    public void setBookmarkId(long bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    /**
     * Stamps both times with the current time and inserts the row. insertWithoutSettingPk returns
     * the new row id, which is stored as bookmarkId so that deleteBookmark can later find the row.
     */
    public void addBookmark(DbPage dbPage) {
        this.pageId = dbPage.getPageId();
        this.creationTime = DateTime.getCurrentTime();
        this.accessTime = DateTime.getCurrentTime();
        this.bookmarkId = DbDocument.getSession().getDbBookmarkDao().insertWithoutSettingPk(this);
    }

    public void deleteBookmark() {
        // Deletes the row whose key matches this object's bookmarkId.
        DbDocument.getSession().getDbBookmarkDao().delete(this);
    }

    public void deleteAllBookmark() {
        // Removes every bookmark in the table, not only this one.
        DbDocument.getSession().getDbBookmarkDao().deleteAll();
    }
}
