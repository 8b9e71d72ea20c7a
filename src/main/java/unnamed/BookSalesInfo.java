package unnamed;

import com.google.gson.annotations.SerializedName;

import org.valrito.noorreader.content.Ownership;

/**
 * The store's answer for one series: how the user holds it and whether it can be had now.
 */
public final class BookSalesInfo {
    @SerializedName("SeriesId")
    private String seriesId;
    @SerializedName("ProductId")
    private int productId;
    @SerializedName("Ownership")
    private Ownership ownership;
    @SerializedName("IsAvailable")
    private boolean available;
    @SerializedName("IsSubscribable")
    private boolean subscribable;

    public String getSeriesId() {
        return seriesId;
    }

    public int getProductId() {
        return productId;
    }

    public Ownership getOwnership() {
        return ownership == null ? Ownership.UNKNOWN : ownership;
    }

    public boolean isOwned() {
        return getOwnership().isOwned();
    }

    /**
     * Whether the user may download the series now.
     */
    public boolean isAvailable() {
        return available;
    }

    public boolean isSubscribable() {
        return subscribable;
    }
}
