package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The payment state of an order; the values are those of SalesResult.PaymentStatus.
 */
public class OrderStatus {
    @SerializedName("OrderID")
    public int orderId;
    @SerializedName("State")
    public int state;
}
