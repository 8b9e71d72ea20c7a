package unnamed;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Locale;

import org.valrito.noorreader.R;

/**
 * A store book (a series of one or more volumes) as the older store lists show it: a view of the
 * store's {@link BookSeries}, known by its number.
 */
public class StoreBookItem implements LoadableFragment.Item {

    private final BookSeries series;

    public StoreBookItem(BookSeries series) {
        this.series = series;
    }

    public BookSeries getSeries() {
        return series;
    }

    /**
     * The series id, a number.
     */
    @Override
    public int getId() {
        return Integer.parseInt(series.getId());
    }

    /**
     * The source name of the series' volumes.
     */
    public String getDocumentId() {
        return series.getId();
    }

    public int getProductId() {
        return series.getProductId();
    }

    public String getTitle() {
        return series.getTitle();
    }

    public OwnerInfo getAuthor() {
        return series.getAuthor();
    }

    public int getPrice() {
        return series.getPrice();
    }

    public boolean isFree() {
        return series.isFree();
    }

    public boolean isNew() {
        return series.isNew();
    }

    public boolean isPurchased() {
        return series.isPurchased();
    }

    /**
     * Marks the book bought here (after a payment); a bought book stays bought.
     */
    public void setPurchased(boolean purchased) {
        if (purchased)
            series.markPurchased();
    }

    public int getVolumeCount() {
        return series.getVolumeCount();
    }

    /** The volumes to pay for. */
    public int getVolumes() {
        return series.getVolumeCount();
    }

    /** The samples to read before paying: 1 when the series has a sample volume. */
    public int getSample() {
        return series.getSampleVolume() != null ? 1 : 0;
    }

    public boolean isInWishList() {
        return series.isInWishlist();
    }

    public void setWished(boolean wished) {
        series.setInWishlist(wished);
    }

    /** A book may be wished for until it is had: bought or free. */
    public boolean isWishListEnabled() {
        return !series.isPurchased() && !series.isFree();
    }

    /**
     * The price with the currency, or in short the number alone.
     */
    public String getPriceText(boolean shortView) {
        return shortView ? NumberFormat.getNumberInstance(Locale.US).format(getPrice() / 10) : series.getPriceText();
    }

    /**
     * What a list holds to buy, e.g. "5 volumes, 2 samples": the volumes, and the samples when
     * asked for and there are some; with the app language's digits when asked for.
     */
    public static String buildComment(Context context, int volumes, int samples, boolean withSamples,
                                      boolean localDigits) {
        String comment = volumes + " " + context.getString(R.string.volume);
        if (withSamples && samples > 0)
            comment += "، " + samples + " " + context.getString(R.string.sample);
        return localDigits ? TextFormatter.localizeDigits(comment, TextFormatter.DEFAULT_NUMERALS) : comment;
    }
}
