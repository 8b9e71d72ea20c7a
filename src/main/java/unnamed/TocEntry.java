package unnamed;

/**
 * One heading of an about document's table of contents and the item it starts at.
 */
public final class TocEntry {
    public final String title;
    public final int level;
    public final int itemSerialNo;

    public TocEntry(String title, int level, int itemSerialNo) {
        this.title = title;
        this.level = level;
        this.itemSerialNo = itemSerialNo;
    }
}
