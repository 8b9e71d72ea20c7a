package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A tag of a store book, as the book detail lists it.
 */
public class BookTag {
    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
