package unnamed;

/**
 * The tabs of the older library screen: the books as a list or on a shelf, each also grouped.
 */
public enum TabType {
    LIST("list"), SHELF("shelf"), GROUPED_LIST("grouped_list"), GROUPED_SHELF("grouped_shelf");

    private final String label;

    TabType(String label) {
        this.label = label;
    }

    /** The tab's tag in the tab host and its name in intents. */
    public String getLabel() {
        return label;
    }

    public boolean isShelf() {
        return this == SHELF || this == GROUPED_SHELF;
    }

    public boolean isGrouped() {
        return this == GROUPED_LIST || this == GROUPED_SHELF;
    }

    /** The tab of the given label; null for none. */
    public static TabType fromName(String name) {
        for (TabType type : values())
            if (type.label.equals(name))
                return type;
        return null;
    }
}
