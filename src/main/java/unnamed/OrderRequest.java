/*
 * Gson-serialized order payload whose one constructor fills the person, order type, detail list
 * and client fields and resets the discount fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Request body; each field is written under its SerializedName name, e.g. personId as
 * "InoorPersonID".
 */
final public class OrderRequest {
    @SerializedName("InoorPersonID")
    public String personId;
    @SerializedName("OrderType")
    public String orderType;
    @SerializedName("Discount")
    public int discount;
    @SerializedName("DiscountDescription")
    public String discountDescription;
    @SerializedName("Description")
    public String description;
    @SerializedName("OrderDetailList")
    public ArrayList<SeriesItem> orderDetails;
    @SerializedName("ClientId")
    public String clientId;
    @SerializedName("ClientSecret")
    public String clientSecret;

    /**
     * Discount starts at 0 and both descriptions at empty strings, so they serialize as "" rather
     * than being null; the detail list is stored as the reference passed in.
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
