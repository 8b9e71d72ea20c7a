package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A series with its details page: tags, the author's and collection's other series, and what
 * others who got it also downloaded.
 */
public class BookInfo extends BookSeries {
    @SerializedName("Tags")
    private BookTag[] tags;
    @SerializedName("AuthorBooks")
    private BookSeries[] authorBooks;
    @SerializedName("Collection")
    private OwnerInfo collection;
    @SerializedName("CollectionBooks")
    private BookSeries[] collectionBooks;
    @SerializedName("OthersDownloads")
    private BookSeries[] othersDownloads;

    public BookTag[] getTags() {
        return tags;
    }

    public BookSeries[] getAuthorBooks() {
        return authorBooks;
    }

    public OwnerInfo getCollection() {
        return collection;
    }

    public BookSeries[] getCollectionBooks() {
        return collectionBooks;
    }

    public BookSeries[] getOthersDownloads() {
        return othersDownloads;
    }
}
