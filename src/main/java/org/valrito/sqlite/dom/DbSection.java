/*
 * Holds one Section row: its id, title and type, with setters visible only inside the package so
 * DbSectionDao can fill it from a cursor. Only the title is exposed through the Section interface.
 * Title and type may be null, because the DAO reads SQL NULL as null.
 */
package org.valrito.sqlite.dom;

import unnamed.Section;

/**
 * One row of the Section table: a titled part of the document that doc items belong to.
 */
public class DbSection implements Section {

    private long sectionId;

    private String title;

    private String sectionType;

    public DbSection() {
    }

    public DbSection(long sectionId, String title, String sectionType) {
        this.sectionId = sectionId;
        this.title = title;
        this.sectionType = sectionType;
    }

    long getSectionId() {
        return sectionId;
    }

    void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    String getSectionType() {
        return sectionType;
    }

    void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }
}
