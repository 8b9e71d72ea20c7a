package unnamed;

/**
 * One heading of an about document's table of contents and the row it starts at (-1: none).
 */
public final class TocEntry {
    public final String title;
    public final int level;
    public final int position;

    public TocEntry(String title, int level, int position) {
        this.title = title;
        this.level = level;
        this.position = position;
    }
}
