package unnamed;

/**
 * Product as returned by the store. Key strings must match the server's field names exactly.
 */
public class BookProduct {
  @SerializedKey("ID")
  private String id;
  @SerializedKey("ProductID")
  private int productId;
  @SerializedKey("Title")
  private String title;
  @SerializedKey("SeriesCount ")
  private int seriesCount;
  @SerializedKey("DocCount")
  private int docCount;
  @SerializedKey("IsPurchased")
  private boolean purchased;
  @SerializedKey("Price")
  private int price;
  @SerializedKey("FinalPrice")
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
