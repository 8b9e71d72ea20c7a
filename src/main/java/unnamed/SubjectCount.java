package unnamed;

/**
 * A subject with the number of library series filed under it.
 */
public final class SubjectCount {
    public final String id;
    public final String title;
    public final int count;

    public SubjectCount(String id, String title, Integer count) {
        this.id = id;
        this.title = title;
        this.count = count == null ? 0 : count;
    }
}
