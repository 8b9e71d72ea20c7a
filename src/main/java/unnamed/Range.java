package unnamed;

/**
 * A stretch of a document's text within one story.
 */
public interface Range {

    /** The text of the range as the document stores it, with its markup. */
    String getXml();

    StoryType storyType();

    /** The name of the story, empty for the unnamed one of its type. */
    String storyName();
}
