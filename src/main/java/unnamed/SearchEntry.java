package unnamed;

/**
 * One query of the search history; equal queries are one entry.
 */
public final class SearchEntry {
    private String query;

    public SearchEntry(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchEntry && String.valueOf(query).equals(String.valueOf(((SearchEntry) o).query));
    }

    @Override
    public int hashCode() {
        return String.valueOf(query).hashCode();
    }
}
