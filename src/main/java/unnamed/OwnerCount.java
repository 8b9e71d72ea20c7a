package unnamed;

/**
 * An owner (publisher or collection) with the number of library series it holds.
 */
public final class OwnerCount {
    public final String id;
    public final String name;
    public final int count;

    public OwnerCount(String id, String name, Integer count) {
        this.id = id;
        this.name = name;
        this.count = count == null ? 0 : count;
    }
}
