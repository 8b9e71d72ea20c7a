/*
 * A Gson-mapped record of one package: each field is filled from the capitalised JSON key in its
 * annotation, and a key missing from the response leaves the field at 0 or null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A credit package on sale: its product, the price paid and the credit it adds.
 */
public class CreditPackage implements LoadableFragment.Item {
    @SerializedName("ID")
    private int id;
    @SerializedName("ProductID")
    private int productId;
    @SerializedName("Title")
    private String title;
    @SerializedName("Image")
    private String image;
    @SerializedName("Price")
    private int price;
    @SerializedName("Amount")
    private int amount;

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }
}
