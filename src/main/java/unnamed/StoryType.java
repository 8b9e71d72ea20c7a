package unnamed;

/**
 * The text streams of a document, by the value the Story table stores in its StoryType column.
 */
public enum StoryType {
    MAIN_TEXT("MainText"), FOOTNOTE("Footnote"), ENDNOTE("Endnote");

    private final String value;

    StoryType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The story type of a stored value (case ignored), or null for an unknown one. */
    public static StoryType fromValue(String value) {
        for (StoryType type : values())
            if (type.value.equalsIgnoreCase(value))
                return type;
        return null;
    }
}
