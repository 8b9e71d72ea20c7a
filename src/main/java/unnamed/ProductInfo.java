/*
 * Holds a product on sale as Gson parses it from the store's JSON fields, exposed through getters
 * only. A field missing from the JSON keeps its Java default, 0 or null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A product on sale, such as a subscription plan; prices are in rials.
 */
public class ProductInfo implements Serializable {
    @SerializedName("ID")
    private int id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    @SerializedName("ImageUrl")
    private String imageUrl;
    @SerializedName("Price")
    private int price;
    /**
     * PlanClickListener sends a plan with a FinalPrice above zero to payment, and activates a plan
     * at zero or below for free.
     */
    @SerializedName("FinalPrice")
    private int finalPrice;
    @SerializedName("Discount")
    private int discount;
    @SerializedName("DiscountPercent")
    private int discountPercent;
    /**
     * The plan is kept as a raw JSON string, and nothing here parses it.
     */
    @SerializedName("PlanJson")
    private String planJson;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPrice() {
        return price;
    }

    public int getFinalPrice() {
        return finalPrice;
    }

    public int getDiscount() {
        return discount;
    }

    public int getDiscountPercent() {
        return discountPercent;
    }

    public String getPlanJson() {
        return planJson;
    }
}
