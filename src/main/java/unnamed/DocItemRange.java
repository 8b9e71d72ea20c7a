/*
 * Wraps one doc item as a Range tagged with the story type and name given at construction; its XML
 * is fetched from the item on every call, not cached.
 */
package unnamed;

/**
 * The range of one whole doc item in its story.
 */
public class DocItemRange implements Range {

    private final StoryType storyType;

    private final String storyName;

    private final DocItem item;

    public DocItemRange(StoryType storyType, String storyName, DocItem item) {
        this.storyType = storyType;
        this.storyName = storyName;
        this.item = item;
    }

    @Override
    public String getXml() {
        return item.getItemContext();
    }

    @Override
    public StoryType storyType() {
        return storyType;
    }

    @Override
    public String storyName() {
        return storyName;
    }
}
