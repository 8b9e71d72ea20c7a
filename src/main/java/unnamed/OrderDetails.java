package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A registered order to be paid through the web payment form.
 */
public class OrderDetails {
    @SerializedName("OrderID")
    public int orderId;
    @SerializedName("Price")
    public int price;
}
