package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The payment state of an order, as the sales API gives it; 4 is paid.
 */
public class OrderStatus {
    @SerializedName("OrderID")
    public int orderId;
    @SerializedName("State")
    public int state;
}
