package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Product as returned by the store. Key strings must match the server's field names exactly.
 */
public class BookProduct {
  @SerializedName("ID")
  private String id;
  @SerializedName("ProductID")
  private int productId;
  @SerializedName("Title")
  private String title;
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
   * Sets the flag in this object only.
   */
  public final void markPurchased() {
    this.purchased = true;
  }
}
