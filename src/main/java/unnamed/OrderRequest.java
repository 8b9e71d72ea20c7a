package unnamed;

import java.util.ArrayList;

/**
 * Request body; each field is written under its SerializedKey name, e.g. personId as
 * "InoorPersonID".
 */
final public class OrderRequest {
    @SerializedKey("InoorPersonID")
    public String personId;
    @SerializedKey("OrderType")
    public String orderType;
    @SerializedKey("Discount")
    public int discount;
    @SerializedKey("DiscountDescription")
    public String discountDescription;
    @SerializedKey("Description")
    public String description;
    @SerializedKey("OrderDetailList")
    public ArrayList<SeriesItem> orderDetails;
    @SerializedKey("ClientId")
    public String clientId;
    @SerializedKey("ClientSecret")
    public String clientSecret;

    /**
     * Discount starts at 0 and both descriptions as empty strings, so those fields are never null
     * after construction.
     */
    public OrderRequest(String personId, String orderType, ArrayList orderDetails, String clientId, String clientSecret) {
        this.personId = personId;
        this.orderType = orderType;
        this.discount = 0;
        this.discountDescription = "";
        this.description = "";
        this.orderDetails = orderDetails;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
