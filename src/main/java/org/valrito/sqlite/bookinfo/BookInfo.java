/*
 * Holds one row of the BookInfo table as read and written by BookInfoDao: a string key, a
 * language, two titles and an optional document count. It has no logic of its own; the DAO fills
 * it through the five-argument constructor or the setters.
 */
package org.valrito.sqlite.bookinfo;

public class BookInfo {
    private String NDSID;
    private String Language;
    private String Title;
    private String ViewTitle;
    /**
     * Boxed so that a NULL DocumentCount column stays null instead of becoming 0.
     */
    private Integer DocumentCount;

    public BookInfo() {
    }

    /**
     * Leaves every other field null. Language and Title must still be set before BookInfoDao binds
     * this object, because those columns are bound without a null check.
     */
    public BookInfo(String ndsid) {
        NDSID = ndsid;
    }

    public BookInfo(String ndsid, String language, String title, String viewTitle, Integer documentCount) {
        this.NDSID = ndsid;
        this.Language = language;
        this.Title = title;
        this.ViewTitle = viewTitle;
        this.DocumentCount = documentCount;
    }

    public String getNDSID() {
        return NDSID;
    }

    public void setNDSID(String NDSID) {
        this.NDSID = NDSID;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String Language) {
        this.Language = Language;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getViewTitle() {
        return ViewTitle;
    }

    public void setViewTitle(String ViewTitle) {
        this.ViewTitle = ViewTitle;
    }

    public Integer getDocumentCount() {
        return DocumentCount;
    }

    public void setDocumentCount(Integer DocumentCount) {
        this.DocumentCount = DocumentCount;
    }

}
