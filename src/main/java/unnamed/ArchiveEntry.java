package unnamed;

/**
 * One file in a book archive, named by its path inside the archive.
 */
public class ArchiveEntry {

    private final String name;

    public ArchiveEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
