package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A package on sale as one product, with the series it holds.
 */
public class BookPackage extends BookProduct {
    @SerializedName("Subtitle")
    private String subtitle;
    @SerializedName("Books")
    private BookSeries[] books;

    public String getSubtitle() {
        return subtitle;
    }

    public BookSeries[] getBooks() {
        return books;
    }
}
