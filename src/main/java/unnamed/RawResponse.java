/*
 * Gson shape of a dictionary answer, read only through getters: a list of titled groups, each
 * holding titled entries that carry a value.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A dictionary answer: groups of entries (meanings, root, ...), each entry a title and a value.
 */
public final class RawResponse {
    /**
     * Gson fills these fields from the JSON names given. A name missing from the answer leaves its
     * field null, so getGroups, getTitle, getEntries and getValue can return null.
     */
    @SerializedName("Groups")
    private List<Group> groups;

    public List<Group> getGroups() {
        return groups;
    }

    public static final class Group {
        @SerializedName("Title")
        private String title;
        @SerializedName("Entries")
        private List<Entry> entries;

        public String getTitle() {
            return title;
        }

        public List<Entry> getEntries() {
            return entries;
        }
    }

    public static final class Entry {
        @SerializedName("Title")
        private String title;
        @SerializedName("Value")
        private String value;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
}
