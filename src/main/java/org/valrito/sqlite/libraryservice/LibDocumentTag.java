/*
 * Plain holder for one pairing of a document identifier string with a numeric tag id, stored as
 * one row of the LibDocumentTag table.
 */
package org.valrito.sqlite.libraryservice;

public class LibDocumentTag {

    private String NDID;
    private long tagId;

    public LibDocumentTag() {
    }

    public LibDocumentTag(String NDID, long tagId) {
        this.NDID = NDID;
        this.tagId = tagId;
    }


    public String getNDID() {
        return NDID;
    }

    public void setNDID(String NDID) {
        this.NDID = NDID;
    }


    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

}
