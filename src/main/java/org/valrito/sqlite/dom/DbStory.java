package org.valrito.sqlite.dom;

/**
 * One row of the Story table: a text stream of the document (main text, footnotes, endnotes) that
 * doc items belong to.
 */
public class DbStory {

    private long storyId;

    private String storyType;

    private String storyName;

    public DbStory() {
    }

    public DbStory(long storyId, String storyType, String storyName) {
        this.storyId = storyId;
        this.storyType = storyType;
        this.storyName = storyName;
    }

    public long getStoryId() {
        return storyId;
    }

    void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public String getStoryType() {
        return storyType;
    }

    void setStoryType(String storyType) {
        this.storyType = storyType;
    }

    public String getStoryName() {
        return storyName;
    }

    void setStoryName(String storyName) {
        this.storyName = storyName;
    }
}
