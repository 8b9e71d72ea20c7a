package org.valrito.sqlite.libraryservice;

/**
 * One row of the LibTag table: a tag name that documents are linked to through LibDocumentTag.
 */
public class LibTag {

    private Long id;

    private String tagName;

    private String lastUseTime;

    public LibTag() {
    }

    public LibTag(Long id, String tagName, String lastUseTime) {
        this.id = id;
        this.tagName = tagName;
        this.lastUseTime = lastUseTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getLastUseTime() {
        return lastUseTime;
    }

    public void setLastUseTime(String lastUseTime) {
        this.lastUseTime = lastUseTime;
    }
}
