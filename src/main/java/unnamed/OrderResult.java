package unnamed;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A registered credit order: its id, its price and the credit the user has.
 */
public class OrderResult implements Serializable {
    @SerializedName("OrderID")
    private int orderId;
    @SerializedName("Price")
    private int price;
    @SerializedName("CurrentCredit")
    private int currentCredit;

    public int getOrderId() {
        return orderId;
    }

    public int getPrice() {
        return price;
    }

    public int getCurrentCredit() {
        return currentCredit;
    }
}
