/*
 * Holds a store product as read from JSON by Gson, with static helpers that turn a price in rials
 * into display strings.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

public class BookProduct {
  @SerializedName("ID")
  private String id;
  @SerializedName("ProductID")
  private int productId;
  @SerializedName("Title")
  private String title;
  /**
   * The JSON key includes a trailing space, so only a key spelled exactly that way fills this
   * field.
   */
  @SerializedName("SeriesCount ")
  private int seriesCount;
  @SerializedName("DocCount")
  private int docCount;
  @SerializedName("IsPurchased")
  private boolean purchased;
  @SerializedName("Price")
  private int price;
  @SerializedName("FinalPrice")
  private int finalPrice;
  @SerializedName("InSubscription")
  private boolean inSubscription;

  // The price in tomans (rials / 10) with the currency, e.g. "12,000 toman".
  public static String formatPrice(int price) {
    // Integer division drops the last digit, e.g. 125005 becomes 12500 and prints as 12,500; the
    // US locale keeps comma grouping and Western digits whatever the device locale.
    return NumberFormat.getNumberInstance(Locale.US).format(price / 10) + " "
        + ReaderApp.appContext.getString(R.string.currency_ir);
  }

  // The header, the price and the count, e.g. "Title\n12,000 toman (3)".
  public static String formatPriceSummary(String header, int price, int count) {
    // No separator is added after the header, so the caller must supply one, such as the newline
    // in the example above.
    return header + formatPrice(price) + " (" + count + ")";
  }

  /**
   * Returns the DocCount value, not SeriesCount.
   */
  public final int getCount() {
    return this.docCount;
  }

  public final boolean isInSubscription() {
    return this.inSubscription;
  }

  public final int getFinalPrice() {
    return this.finalPrice;
  }

  public final String getId() {
    return this.id;
  }

  public final int getPrice() {
    return this.price;
  }

  public final int getProductId() {
    return this.productId;
  }

  public final int getSeriesCount() {
    return this.seriesCount;
  }

  public final String getTitle() {
    return this.title;
  }

  public final boolean isPurchased() {
    return this.purchased;
  }

  /**
   * Only sets the local flag; nothing is saved or sent.
   */
  public final void markPurchased() {
    this.purchased = true;
  }
}
